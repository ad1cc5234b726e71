/*
 * Parses the xml held by a VastAd with the platform DOM parser and writes what it finds back into
 * that same ad, which parse then returns. parse checks the root, takes the first Ad child and its
 * InLine or Wrapper body, reads the body's direct fields, then walks every Linear and Companion
 * below the body, with parseLinear filling the Linear fields and lists. Small helpers pick
 * children or descendants by tag name and turn element text into a trimmed string, a URL or an
 * int. They answer null or 0 instead of throwing, so a bad value drops one item rather than the
 * whole ad.
 */
package jp.obnotia.vamp.vast;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads a VAST document's first Ad (InLine, or Wrapper with its VASTAdTagURI) into a VastAd:
 * ad id, ad system, title, impressions, error urls, and of its Linear creatives the duration,
 * skip offset, tracking events, click-through and click trackings, icon click-through and media
 * files, and its companions.
 */
public final class VastParser {

    /**
     * The only checked failure of parse. Its message says which structural check failed; for
     * unreadable xml the parser's own message is appended.
     */
    public static final class VastParseException extends Exception {
        VastParseException(String message) {
            super(message);
        }
    }

    /**
     * Fills ad from its xml.
     *
     * @return ad
     * @throws VastParseException when the xml is not a VAST document with an InLine or Wrapper ad
     */
    public VastAd parse(VastAd ad) throws VastParseException {
        Element vast;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // Errors are thrown, not printed.
            builder.setErrorHandler(new DefaultHandler());
            // Any failure here becomes a VastParseException, from a parser setup error to
            // malformed xml such as "<VAST><Ad>", so callers handle a single exception type.
            vast = builder.parse(new InputSource(new StringReader(ad.getXml()))).getDocumentElement();
        } catch (Exception e) {
            throw new VastParseException("Invalid VAST xml. " + e.getMessage());
        }
        // The root tag must be exactly "VAST"; the comparison is case sensitive.
        if (!"VAST".equals(vast.getTagName())) {
            throw new VastParseException("The root element is not VAST.");
        }
        // Only the first direct Ad child is read; any further Ad elements are ignored.
        Element adElement = child(vast, "Ad");
        if (adElement == null) {
            throw new VastParseException("The VAST has no Ad.");
        }
        // DOM getAttribute returns an empty string, not null, when the attribute is absent.
        ad.setAdId(adElement.getAttribute("id"));
        // InLine wins when both are present. Wrapper is consulted only without InLine, and then it
        // must carry a VASTAdTagURI that parses as a URL.
        Element body = child(adElement, "InLine");
        if (body == null) {
            body = child(adElement, "Wrapper");
            if (body == null) {
                throw new VastParseException("The Ad has neither InLine nor Wrapper.");
            }
            // text and toUrl both pass null through, so a missing element, an empty one and one
            // without a protocol all end in the same exception.
            URL tagUrl = toUrl(text(child(body, "VASTAdTagURI")));
            if (tagUrl == null) {
                throw new VastParseException("The Wrapper has no VASTAdTagURI.");
            }
            ad.setTagUrl(tagUrl);
        }
        // From here on, InLine and Wrapper bodies are read the same way.
        ad.setAdSystem(text(child(body, "AdSystem")));
        ad.adTitle = text(child(body, "AdTitle"));
        // Impression and Error are read as direct children only; entries whose text is not a URL
        // are dropped.
        addUrls(ad.getImpressionUrls(), children(body, "Impression"));
        addUrls(ad.getErrorUrls(), children(body, "Error"));
        // descendants searches the whole body in document order, so Linears nested at any depth
        // count, and each is fed to parseLinear in turn.
        for (Element linear : descendants(body, "Linear")) {
            parseLinear(ad, linear);
        }
        for (Element companion : descendants(body, "Companion")) {
            String clickThrough = text(child(companion, "CompanionClickThrough"));
            Element html = child(companion, "HTMLResource");
            Element image = child(companion, "StaticResource");
            // An HTMLResource takes precedence over a StaticResource. Width and height come from
            // toInt, so a missing attribute gives 0. A companion without a StaticResource passes
            // null for both type and content.
            VastCompanion parsed = html != null
                    ? VastCompanion.createHtml(clickThrough, text(html), null)
                    : VastCompanion.create(toInt(companion.getAttribute("width")),
                            toInt(companion.getAttribute("height")),
                            image != null ? image.getAttribute("creativeType") : null,
                            text(image), null, clickThrough, null);
            // Only companions for which hasResource answers true are added.
            if (parsed.hasResource()) {
                ad.getCompanions().add(parsed);
            }
        }
        return ad;
    }

    /**
     * Scalar fields follow a first-found-wins rule across Linears: each is set only while still
     * null, so a later Linear fills only what earlier ones left empty. The lists, by contrast,
     * accumulate over every Linear.
     */
    private static void parseLinear(VastAd ad, Element linear) {
        if (ad.duration == null) {
            ad.duration = text(child(linear, "Duration"));
        }
        // hasAttribute is checked because getAttribute would give an empty string for a missing
        // skipoffset, which is non-null and would stop later Linears from supplying one.
        if (ad.skipOffset == null && linear.hasAttribute("skipoffset")) {
            ad.skipOffset = linear.getAttribute("skipoffset");
        }
        if (ad.clickThroughUrl == null) {
            // ClickThrough and IconClickThrough are searched at any depth below the Linear; the
            // first match's text is taken, or null.
            ad.clickThroughUrl = first(descendants(linear, "ClickThrough"));
        }
        if (ad.privacyUrl == null) {
            ad.privacyUrl = first(descendants(linear, "IconClickThrough"));
        }
        for (Element element : descendants(linear, "Tracking")) {
            // A Tracking whose text is not a URL is skipped before its event is looked at.
            URL url = toUrl(text(element));
            String event = element.getAttribute("event");
            if (url == null) {
                continue;
            }
            // An absent offset attribute reaches Tracking as an empty string, which
            // Tracking.isReached treats as reached at once.
            Tracking tracking = new Tracking(event, element.getAttribute("offset"), url);
            // Events are routed by exact name; any other event, such as "pause", is not kept.
            if ("start".equals(event)) {
                ad.getStartTrackings().add(tracking);
            } else if ("firstQuartile".equals(event)) {
                ad.getFirstQuartileTrackings().add(tracking);
            } else if ("midpoint".equals(event)) {
                ad.getMidpointTrackings().add(tracking);
            } else if ("thirdQuartile".equals(event)) {
                ad.getThirdQuartileTrackings().add(tracking);
            } else if ("complete".equals(event)) {
                ad.getCompleteTrackings().add(tracking);
            } else if ("progress".equals(event)) {
                ad.getProgressTrackings().add(tracking);
            }
        }
        addUrls(ad.getClickTrackingUrls(), descendants(linear, "ClickTracking"));
        // A MediaFile without a valid URL is skipped. type is empty when the attribute is absent,
        // and bitrate, width and height fall back to 0 when absent or not whole numbers.
        for (Element element : descendants(linear, "MediaFile")) {
            URL url = toUrl(text(element));
            if (url == null) {
                continue;
            }
            VastMediaFile mediaFile = new VastMediaFile();
            mediaFile.setUrl(url);
            mediaFile.setType(element.getAttribute("type"));
            mediaFile.setBitrate(toInt(element.getAttribute("bitrate")));
            mediaFile.setWidth(toInt(element.getAttribute("width")));
            mediaFile.setHeight(toInt(element.getAttribute("height")));
            ad.getMediaFiles().add(mediaFile);
        }
    }

    private static void addUrls(List<URL> list, List<Element> elements) {
        for (Element element : elements) {
            URL url = toUrl(text(element));
            if (url != null) {
                list.add(url);
            }
        }
    }

    /**
     * Returns direct element children only, in document order, matched exactly on the tag name.
     */
    private static List<Element> children(Element parent, String name) {
        List<Element> list = new ArrayList<Element>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(((Element) node).getTagName())) {
                list.add((Element) node);
            }
        }
        return list;
    }

    /**
     * Returns the first direct child of that name, or null when there is none.
     */
    private static Element child(Element parent, String name) {
        List<Element> list = children(parent, name);
        return list.isEmpty() ? null : list.get(0);
    }

    private static String first(List<Element> elements) {
        return elements.isEmpty() ? null : text(elements.get(0));
    }

    /**
     * Unlike children, getElementsByTagName covers all descendants in document order.
     */
    private static List<Element> descendants(Element parent, String name) {
        NodeList nodes = parent.getElementsByTagName(name);
        List<Element> list = new ArrayList<Element>();
        for (int i = 0; i < nodes.getLength(); i++) {
            list.add((Element) nodes.item(i));
        }
        return list;
    }

    // The trimmed text (CDATA included) of an element, or null for none or an empty one.
    private static String text(Element element) {
        if (element == null) {
            return null;
        }
        // getTextContent joins the text of all nested nodes, so any markup inside the element is
        // flattened.
        String text = element.getTextContent().trim();
        return text.length() > 0 ? text : null;
    }

    /**
     * For example, "not a url" has no protocol and yields null, as does null input.
     */
    private static URL toUrl(String text) {
        try {
            return text != null ? new URL(text) : null;
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Surrounding spaces are allowed: " 720 " gives 720, while "" or "12.5" gives 0.
     */
    private static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
