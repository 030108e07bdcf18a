package id.compro.compass;

/**
 * Plain holder for one dashboard announcement. The published date stays a string and is shown
 * exactly as given.
 */
public class Announcements {

    private String id;
    private String title;
    private String publishedDate;

    public Announcements(String id, String title, String publishedDate){
        this.id = id;
        this.title = title;
        this.publishedDate = publishedDate;
    }

    public String getId(){
        return id;
    }
    public String getTitle(){
        return title;
    }
    public String getDate(){
        return publishedDate;
    }
}
