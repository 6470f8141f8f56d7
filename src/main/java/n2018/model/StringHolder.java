/*
 * A mutable holder for one public string value.
 */
package n2018.model;

public final class StringHolder {
	public String value;
}
