// Stand-in for the support library's Nullable annotation (not served by Maven Central): only the members this app calls.
package android.support.annotation;

/** Marks a parameter that may be null. */
public @interface Nullable {
}
