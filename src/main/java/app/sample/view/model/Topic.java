/*
 * A topic row of the sample database, with its parent, lock and reward flags, its sample count and
 * the titles of its parents; matchType is set after construction and drives the ordering.
 */
package app.sample.view.model;

import java.util.List;

public class Topic implements Comparable<Topic> {
    public final int id;
    public final int parentId;
    public final String title;
    public final String keywords;
    public boolean rewarded;
    public final boolean locked;
    public final int count;
    public final List<String> parents;
    public int matchType = 0;

    public Topic(int id, int parentId, String title, String keywords, boolean rewarded, boolean locked, int count, List<String> parents) {
        this.id = id;
        this.parentId = parentId;
        this.title = title;
        this.keywords = keywords;
        this.rewarded = rewarded;
        this.locked = locked;
        this.count = count;
        this.parents = parents;
    }

    @Override
    public int compareTo(Topic other) {
        // A lower matchType sorts first, and the title breaks ties, so a type-0 topic "b" comes
        // before a type-1 topic "a".
        if (matchType != other.matchType) {
            return matchType < other.matchType ? -1 : 1;
        }
        return title.compareTo(other.title);
    }
}
