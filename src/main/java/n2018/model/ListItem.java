/*
 * Plain list row of title, content, priority and enabled flag. The three-argument constructor sets
 * priority to 0.
 */
package n2018.model;

public final class ListItem {

    public String title;
    public String content;
    public int priority;
    public boolean enabled;
    
    public ListItem() {
    	
    }
    
    public ListItem(String title, String content, boolean enabled) {
        this.title = title;
        this.content = content;
        this.priority = 0;
        this.enabled = enabled;
    }
    
}
