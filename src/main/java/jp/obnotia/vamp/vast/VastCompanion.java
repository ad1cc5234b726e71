/*
 * Describes one companion ad resource, either a static resource URL or an HTML resource, and is
 * built only through the two factories. Both factories run validate, which drops a static resource
 * URL whose MIME type is not a supported image type, and hasResource then tells whether anything
 * usable is left.
 */
package jp.obnotia.vamp.vast;

import java.io.Serializable;

public final class VastCompanion implements Serializable {

    public interface ResourceType {
        int STATIC = 1;
        int HTML = 2;
    }

    /**
     * Holds one of the ResourceType values; stays STATIC unless createHtml sets HTML.
     */
    private int resourceType = ResourceType.STATIC;
    private String mimeType;
    private String resourceUrl;
    private String htmlResource;

    private VastCompanion() {
    }

    public static VastCompanion create(
            int width, int height, String mimeType, String resourceUrl,
            String htmlResource, String clickThroughUrl, String trackingJs) {
        VastCompanion companion = new VastCompanion();
        companion.mimeType = mimeType;
        companion.resourceUrl = resourceUrl;
        companion.htmlResource = htmlResource;
        companion.validate();
        return companion;
    }

    /**
     * Stores the click-through URL as the resourceUrl and marks the type HTML, so validate keeps
     * that URL even though mimeType stays null.
     */
    public static VastCompanion createHtml(String clickThroughUrl, String htmlResource, String trackingUrl) {
        VastCompanion companion = new VastCompanion();
        companion.resourceType = ResourceType.HTML;
        companion.resourceUrl = clickThroughUrl;
        companion.htmlResource = htmlResource;
        companion.validate();
        return companion;
    }

    public final boolean hasResource() {
        // True when either the URL or the HTML resource is non-empty; after validate an
        // unsupported static URL no longer counts.
        return (resourceUrl != null && resourceUrl.length() > 0) || (htmlResource != null && htmlResource.length() > 0);
    }

    // Drops a static resource URL whose MIME type is not a supported image type
    private void validate() {
        // A non-empty HTML resource skips the MIME check entirely, so even a static companion then
        // keeps its resourceUrl whatever its type.
        if (htmlResource != null && htmlResource.length() > 0) {
            return;
        }
        if (resourceUrl != null && resourceUrl.length() > 0) {
            // The comparison ignores case: "IMAGE/PNG" keeps the URL, while "video/mp4" or a null
            // mimeType with no HTML resource sets it to null, so hasResource returns false.
            if (resourceType != ResourceType.HTML
                    && !("image/gif".equalsIgnoreCase(mimeType)
                    || "image/jpeg".equalsIgnoreCase(mimeType)
                    || "image/png".equalsIgnoreCase(mimeType))) {
                resourceUrl = null;
            }
        }
    }

    public final int getResourceType() {
        return resourceType;
    }

    public final String getResourceUrl() {
        return resourceUrl;
    }
}
