// Backend replacement used for development and tests, not the real service: a failed call.
package backend;

/**
 * Thrown by the store and the billing stand-in when a call fails. The server answers with the
 * HTTP status and the body {"status":"error","message":...}.
 */
final class ApiError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    final int status;

    ApiError(int status, String message) {
        super(message);
        this.status = status;
    }

    static ApiError badInput(String message) {
        return new ApiError(400, message);
    }

    static ApiError notFound(String message) {
        return new ApiError(404, message);
    }

    static ApiError notAuthorized() {
        return new ApiError(401, "Необходимо авторизоваться");
    }
}
