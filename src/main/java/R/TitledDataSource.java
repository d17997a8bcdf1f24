package R;

/** A chart data source that has a title of its own. */
public interface TitledDataSource extends B.DataSource {
    /** the data source's title; null or empty when there is none */
    String getTitle();
}
