// Stand-in for Umeng share (not served): only the members this app calls.
package com.umeng.socialize.media;

/** A link to share, with its title and description. */
public class UMWeb {
    /**
     * No thumbnail here, unlike the SDK's UMWeb, which also takes one through setThumb.
     */
    private final String url;
    private String title;
    private String description;

    public UMWeb(String url) {
        this.url = url;
    }

    public String toUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
