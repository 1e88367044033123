/*
 * Stand-in for the item-picked callback of a wheel picker library, known here only by the
 * obfuscated name the app imports (b.a.a.b.a_2): a(index, item) reports the picked item.
 */
package b.a.a.b;

public interface a_2<T> {
    void a(int index, T item);
}
