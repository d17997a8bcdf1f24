package R;

/** A chart data source that has a title of its own. */
public interface BJ extends B.UI {
    /** the data source's title; null or empty when there is none */
    String getTitle();
}
