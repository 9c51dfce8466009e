package net.soltalix.pmw;

/**
 * One video proceeding from the server (action 60): its title, file path and date.
 */
class MediaData {
    private String title;
    private String path;
    private String date;

    public MediaData(String title, String path, String date) {
        this.title = title;
        this.path = path;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}
