package app.handlers;

/**
 * One row of the My masters list, built by MyMasters.loadMasters from an entry of master_data.
 */
public class MasterItem {

    public String name;
    public String date;
    public String format;
    public String url;
    public String size;
    public String action;
    public String status;
    public boolean editable;
    public String error;
    public String masterJson;

    /**
     * @param name       song name
     * @param date       date of the master
     * @param format     master format (mp3, m4a, wav, hd)
     * @param url        mastered file path relative to app_url, empty until mastered
     * @param size       formatted file size
     * @param id         key of the master in master_data
     * @param action     label shown for the row (preview, download, mastering, error)
     * @param status     post_status of the master
     * @param editable   whether the master can still be edited
     * @param error      error message of a failed master
     * @param masterJson the master object as JSON text
     */
    public MasterItem(String name, String date, String format, String url, String size, String id,
                      String action, String status, boolean editable, String error, String masterJson) {
        this.name = name;
        this.date = date;
        this.format = format;
        this.url = url;
        this.size = size;
        this.action = action;
        this.status = status;
        this.editable = editable;
        this.error = error;
        this.masterJson = masterJson;
    }
}
