/*
 * Plain stand-in for the Facebook SDK (com.facebook), not the real library.
 */
package com.facebook;

/**
 * The answer to a GraphRequest. The app reads the JSON object its callback gets, never this, so
 * the stand-in's response carries nothing.
 */
public class GraphResponse {
}
