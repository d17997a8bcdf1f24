package B;

/** A chart's data source. */
public interface DataSource {
}
