/*
 * Carries every detail of one media item: descriptive text, numeric codes, ratings, price and
 * access values, playback URL, resume position, a favorite flag, and nested country, genre and
 * episode lists. It can be passed between Android components as a Parcelable. The public
 * constructor fills all fields from values that are already parsed. writeToParcel and the Parcel
 * constructor form a pair that must write and read the same fields in the same order, and CREATOR
 * calls the Parcel constructor to rebuild an instance. Apart from getters, only the video URL and
 * the favorite flag can be reassigned after construction.
 */
package uz.ssd.onlinetvmobile.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Media implements Parcelable {

    private int id;
    private String name;
    private String image_url;
    private String year;
    private ArrayList<Country> countries;
    private String producer;
    private ArrayList<Genre> genre;
    private String age;
    private String actors;
    private int quality;
    private int translation;
    private int language;
    /**
     * This rating is a float, while the two external ratings below are kept as strings and are
     * never parsed in this class.
     */
    private float rating;
    private int count_rating;
    private String rating_imdb;
    private String rating_kinopoisk;
    private int hits;
    private String category;
    private int price;
    private int access;
    private String date;
    private String updated;
    private int server;
    private String about_the_film;
    private String directory;
    private String screenshots;
    private String video_url;
    private int media_file_id;
    /**
     * This field is a boxed Double, but both constructors assign it from a primitive double, so it
     * is never null in instances they build. writeToParcel unboxes it.
     */
    private Double seek;
    /**
     * Travels through a parcel as a single byte rather than as a boolean.
     */
    private boolean favorite;

    /**
     * The episode list is parceled last, after the favorite byte, in both the writer and the
     * reader.
     */
    private ArrayList<Episode> seasons;

    /**
     * Stores each argument as given. The three lists are kept by reference, not copied, so later
     * changes the caller makes to them show up through the getters and in any later parcel.
     */
    public Media(int ID, String name, String image_url, String year, ArrayList<Country> countries, String producer,
                 ArrayList<Genre> genre, String age, String actors, int quality, int translation, int language,
                 float rating, int count_rating, String rating_imdb, String rating_kinopoisk, int hits, String category,
                 int price, int access, String date, String updated, int server, String about_the_film, String directory,
                 String screenshots, String video_url, int media_file_id, double seek, boolean isFavorite, ArrayList<Episode> seasons){
        this.id = ID;
        this.name = name;
        this.image_url = image_url;
        this.year = year;
        this.countries = countries;
        this.producer = producer;
        this.genre = genre;
        this.age = age;
        this.actors = actors;
        this.quality = quality;
        this.translation = translation;
        this.language = language;
        this.rating = rating;
        this.count_rating = count_rating;
        this.rating_imdb = rating_imdb;
        this.rating_kinopoisk = rating_kinopoisk;
        this.hits = hits;
        this.category = category;
        this.price = price;
        this.access = access;
        this.date = date;
        this.updated = updated;
        this.server = server;
        this.about_the_film = about_the_film;
        this.directory = directory;
        this.screenshots = screenshots;
        this.video_url = video_url;
        this.media_file_id = media_file_id;
        this.seek = seek;
        this.favorite = isFavorite;

        this.seasons = seasons;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. If a field is added, removed or
     * moved in one method, the other must change the same way, or every later field is read from
     * the wrong bytes.
     */
    protected Media(Parcel in) {
        id = in.readInt();
        name = in.readString();
        image_url = in.readString();
        year = in.readString();
        // Lists are rebuilt through each element type's CREATOR, so Country, Genre and Episode
        // must themselves be Parcelable.
        countries = in.createTypedArrayList(Country.CREATOR);
        producer = in.readString();
        genre = in.createTypedArrayList(Genre.CREATOR);
        age = in.readString();
        actors = in.readString();
        quality = in.readInt();
        translation = in.readInt();
        language = in.readInt();
        rating = in.readFloat();
        count_rating = in.readInt();
        rating_imdb = in.readString();
        rating_kinopoisk = in.readString();
        hits = in.readInt();
        category = in.readString();
        price = in.readInt();
        access = in.readInt();
        date = in.readString();
        updated = in.readString();
        server = in.readInt();
        about_the_film = in.readString();
        directory = in.readString();
        screenshots = in.readString();
        video_url = in.readString();
        media_file_id = in.readInt();
        seek = in.readDouble();
        // Any non-zero byte counts as true, matching the 1 or 0 that writeToParcel writes.
        favorite = in.readByte() != 0;

        seasons = in.createTypedArrayList(Episode.CREATOR);
    }

    /**
     * Required by the Parcelable contract; Android uses it to rebuild a Media from a Parcel and to
     * allocate typed Media arrays.
     */
    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    public int getId(){ return id; }

    public String getName(){
        return name;
    }

    public String getImageUrl(){
        return image_url;
    }

    public String getYear(){
        return year;
    }

    public ArrayList<Country> getCountries(){
        return countries;
    }

    public String getProducer(){
        return producer;
    }

    public ArrayList<Genre> getGenre(){
        return genre;
    }

    public String getAge(){
        return age;
    }

    public String getActors(){
        return actors;
    }

    public int getQuality(){
        return quality;
    }

    public int getTranslation(){
        return translation;
    }

    public int getLanguage(){
        return language;
    }

    public float getRating(){
        return rating;
    }

    public int getCount_rating(){
        return count_rating;
    }

    public String getRatingIMDB(){
        return rating_imdb;
    }

    public String getRatingKinopoisk(){
        return rating_kinopoisk;
    }

    public int getHits(){
        return hits;
    }

    public String getCategory(){
        return category;
    }

    public int getPrice(){
        return price;
    }

    public int getAccess(){
        return access;
    }

    public String getDate(){
        return date;
    }

    public String getUpdated(){
        return updated;
    }

    public int getServer(){
        return server;
    }

    public String getAbout(){
        return about_the_film;
    }

    public String getDirectory(){
        return directory;
    }

    public String getScreenshots(){
        return screenshots;
    }

    public String getVideoUrl(){
        return video_url;
    }

    /**
     * One of the two mutators. The new URL is returned by getVideoUrl and is written by
     * writeToParcel from then on.
     */
    public void setVideoUrl(String url){
        video_url = url;
    }

    public int getMediaFileId(){
        return media_file_id;
    }

    public Double getSeek(){
        return seek;
    }

    public boolean isFavorite() { return favorite; }

    /**
     * Changes only this instance. Copies already rebuilt from an earlier parcel keep the old
     * value.
     */
    public void setFavorite(boolean b){ favorite = b; }

    public ArrayList<Episode> getSeasons(){
        return seasons;
    }

    @Override
    public int describeContents() {
        // Zero means no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeString(image_url);
        parcel.writeString(year);
        // writeTypedList flattens each element with its own writeToParcel. The matching
        // createTypedArrayList call sits at the same position in the Parcel constructor.
        parcel.writeTypedList(countries);
        parcel.writeString(producer);
        parcel.writeTypedList(genre);
        parcel.writeString(age);
        parcel.writeString(actors);
        parcel.writeInt(quality);
        parcel.writeInt(translation);
        parcel.writeInt(language);
        parcel.writeFloat(rating);
        parcel.writeInt(count_rating);
        parcel.writeString(rating_imdb);
        parcel.writeString(rating_kinopoisk);
        parcel.writeInt(hits);
        parcel.writeString(category);
        parcel.writeInt(price);
        parcel.writeInt(access);
        parcel.writeString(date);
        parcel.writeString(updated);
        parcel.writeInt(server);
        parcel.writeString(about_the_film);
        parcel.writeString(directory);
        parcel.writeString(screenshots);
        parcel.writeString(video_url);
        parcel.writeInt(media_file_id);
        // Unboxes seek; its position mirrors the readDouble in the Parcel constructor.
        parcel.writeDouble(seek);
        // The flag goes out as one byte, 1 for true and 0 for false.
        parcel.writeByte((byte) (favorite ? 1 : 0));
        parcel.writeTypedList(seasons);
    }
}
