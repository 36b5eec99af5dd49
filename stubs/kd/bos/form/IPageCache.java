/* Host stand-in: page cache: text values by key for one open form. */
package kd.bos.form;

public interface IPageCache {
    void put(String key, String value);

    String get(String key);
}
