/*
 * Parses a DAAST ad document with an Android XmlPullParser, reading it in one pass inside the
 * constructor and filling a DaastObject that getDaastObject returns afterwards. Start tags read
 * their attributes and call the matching init or add method down the object tree. Text events fill
 * the element named by CURRENT_TAG_NAME; for Text and Action, the parent is found through the
 * depth record in TAG_LISTS. MediaFile, AdAction Text and Resource URLs each start a
 * PreDownloadResource whose callbacks set loaded flags on the same DaastObject. Parsing ends at
 * the first closing DAAST or Ad tag.
 */
package kr.co.renrilio.lib.maap;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import kr.co.renrilio.lib.maap.log.DevLog;
import kr.co.renrilio.lib.maap.net.PreDownloadResource;
import kr.co.renrilio.lib.maap.object.AdAction;
import kr.co.renrilio.lib.maap.object.AdPoint;
import kr.co.renrilio.lib.maap.object.AdSystem;
import kr.co.renrilio.lib.maap.object.AdTitle;
import kr.co.renrilio.lib.maap.object.DaastObject;
import kr.co.renrilio.lib.maap.object.MediaFile;
import kr.co.renrilio.lib.maap.object.TrackingEvent;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds a DaastObject from DAAST XML in the constructor. Nested elements are always attached to
 * index 0 of their parent lists: the first creative, the first ad point and the first ad action.
 * A MediaFile's URL and a banner file's Resource go to the element that holds them.
 */
public class ParseDasst {
    /**
     * Fully qualified class name from getClass().getName(), used as the tag for the DevLog and Log
     * calls.
     */
    final String TAG = getClass().getName();
    /**
     * Name of the most recent START_TAG. Only start tags update it, so during a text event it
     * names the last element opened. After a child closes, that is the child, not the enclosing
     * element; blank text is skipped before this is consulted.
     */
    String CURRENT_TAG_NAME = "";
    /**
     * Every start tag seen, in document order, with its parser depth. Nothing removes entries on
     * END_TAG, so a node's parent is found by scanning backward for the newest entry one level
     * shallower.
     */
    ArrayList<OpenedTag> TAG_LISTS = new ArrayList<OpenedTag>();

    /**
     * Root of the result. It is assigned only when a DAAST start tag carries a version attribute,
     * and every other branch reaches through it. A DAAST element with a version must therefore
     * open before Ad, or those calls throw NullPointerException.
     */
    DaastObject daastObject;
    /**
     * Kept in a field as well as passed to DAAST.with(mContext); replaced each time non-blank
     * AdTitle text is read, as adSystem is for AdSystem text.
     */
    AdTitle adTitle;
    AdSystem adSystem;

    /**
     * All parsing happens here, reading the stream as UTF-8. Parser errors and read failures
     * propagate as XmlPullParserException or IOException. mContext is used for DAAST.with and for
     * each PreDownloadResource.
     */
    public ParseDasst(Context mContext, InputStream is) throws XmlPullParserException, IOException {
        XmlPullParser myParser = Xml.newPullParser();
        myParser.setInput(is, "UTF-8");

        // The first event is START_DOCUMENT, which falls to the default branch; each pass then
        // advances with next() at the bottom of the loop.
        int event = myParser.getEventType();
        // set once the closing DAAST or Ad tag is reached
        boolean loop = false;
        // Index of the next tracking event to receive text, so the nth non-blank Tracking text
        // goes to the nth event added. Example: Tracking start, then Tracking complete, writes
        // index 0, then index 1.
        int trackingIndex = 0;

        // Stops at end of document, or once loop is set by a closing DAAST or Ad tag. That END_TAG
        // pass still calls next() once before the condition is checked again.
        while (event != XmlPullParser.END_DOCUMENT && !loop) {
            switch (event) {
                case XmlPullParser.START_TAG:

                    CURRENT_TAG_NAME = myParser.getName();
                    // Recorded before any branch runs, so later Text and Action lookups can find
                    // this element by depth. At a start tag, getDepth counts the element itself,
                    // with the root at 1.
                    TAG_LISTS.add(new OpenedTag(CURRENT_TAG_NAME, myParser.getDepth()));
                    if (CURRENT_TAG_NAME.equalsIgnoreCase("DAAST")) {
                        for (int i = 0; i < myParser.getAttributeCount(); i++) {
                            if (myParser.getAttributeName(i).equals("version")) {
                                // If version is absent, daastObject stays null even though the
                                // DAAST tag was seen.
                                daastObject = new DaastObject(myParser.getAttributeValue(i));
                            }
                        }
                    } else if (CURRENT_TAG_NAME.equalsIgnoreCase("AD")) {
                        // Attributes that are absent stay null and are passed on as null.
                        String id = null;
                        String sequence = null;
                        String type = null;
                        for (int i = 0; i < myParser.getAttributeCount(); i++) {
                            if (myParser.getAttributeName(i).equals("id")) {
                                id = myParser.getAttributeValue(i);
                            }
                            if (myParser.getAttributeName(i).equals("sequence")) {
                                sequence = myParser.getAttributeValue(i);
                            }
                            if (myParser.getAttributeName(i).equals("type")) {
                                type = myParser.getAttributeValue(i);
                            }
                        }
                        DevLog.Logging(TAG, "----------------------------------------------------------------");
                        DevLog.Logging(TAG, "----------------------------------------------------------------" + id);
                        daastObject.initAd(id, sequence);
                        daastObject.getAdObject().setType(type);
                    } else if (CURRENT_TAG_NAME.equalsIgnoreCase("InLine")) {
                        // InLine must follow Ad, because this chain goes through getAdObject, and
                        // every deeper branch also goes through getInLineObject.
                        daastObject.getAdObject().initInLine();
                    } else if (CURRENT_TAG_NAME.equalsIgnoreCase("Impression")) {
                        String id = null;
                        for (int i = 0; i < myParser.getAttributeCount(); i++) {
                            if (myParser.getAttributeName(i).equals("id")) {
                                id = myParser.getAttributeValue(i);
                            }
                        }
                        // Only the Impression id is read here; its text arrives in the TEXT case
                        // and is set through getImpressionObject.
                        daastObject.getAdObject().getInLineObject().initImpression(id);
                    } else if (CURRENT_TAG_NAME.equalsIgnoreCase("Creatives")) {
                        daastObject.getAdObject().getInLineObject().initCreativesObject();
                    } else if (CURRENT_TAG_NAME.equalsIgnoreCase("Creative")) {
                        String adId = null;
                        for (int i = 0; i < myParser.getAttributeCount(); i++) {
                            if (myParser.getAttributeName(i).equals("adId")) {
                                adId = myParser.getAttributeValue(i);
                            }
                        }
                        daastObject.getAdObject().getInLineObject().initCreativeObject(adId);
                    } else if (CURRENT_TAG_NAME.equalsIgnoreCase("Linear")) {
                        daastObject.getAdObject().getInLineObject().getCreativeObject(0).initLinear();
                    } else if (CURRENT_TAG_NAME.equalsIgnoreCase("MediaFiles")) {
                        daastObject.getAdObject().getInLineObject().getCreativeObject(0).getLinear().initMediaFiles();
                    } else if (CURRENT_TAG_NAME.equalsIgnoreCase("MediaFile")) {

                        String delivery = null;
                        String bitrate = null;
                        String width = null;
                        String height = null;
                        String type = null;

                        // Each attribute is compared against all five names. Attribute matching is
                        // case-sensitive, unlike the tag-name checks, which use equalsIgnoreCase.
                        for (int i = 0; i < myParser.getAttributeCount(); i++) {
                            if (myParser.getAttributeName(i).equals("delivery")) {
                                delivery = myParser.getAttributeValue(i);
                            }
                            if (myParser.getAttributeName(i).equals("bitrate")) {
                                bitrate = myParser.getAttributeValue(i);
                            }
                            if (myParser.getAttributeName(i).equals("width")) {
                                width = myParser.getAttributeValue(i);
                            }
                            if (myParser.getAttributeName(i).equals("height")) {
                                height = myParser.getAttributeValue(i);
                            }
                            if (myParser.getAttributeName(i).equals("type")) {
                                type = myParser.getAttributeValue(i);
                            }
                        }

                        // The MediaFile is added with its attributes only; its URL comes from the
                        // text event handled further down.
                        daastObject.getAdObject().getInLineObject().getCreativeObject(0).getLinear().initMediaFile(new MediaFile(delivery, bitrate, width, height, type));

                    } else if (CURRENT_TAG_NAME.equalsIgnoreCase("AdActions")) {

                        daastObject.getAdObject().getInLineObject().getCreativeObject(0).getLinear().initAdActions();

                    } else if (CURRENT_TAG_NAME.equalsIgnoreCase("AdAction")) {

                        // Defaults to 0 when no type attribute is present. A non-numeric type
                        // makes Integer.parseInt throw NumberFormatException, which ends the
                        // constructor.
                        int type = 0;

                        for (int i = 0; i < myParser.getAttributeCount(); i++) {
                            if (myParser.getAttributeName(i).equals("type")) {
                                type = Integer.parseInt(myParser.getAttributeValue(i));
                            }
                        }
                        daastObject.getAdObject().getInLineObject().getCreativeObject(0).getLinear().initAdAction(new AdAction(type));
                    } else if (CURRENT_TAG_NAME.equalsIgnoreCase("AdPoints")) {

                        daastObject.getAdObject().getInLineObject().getCreativeObject(0).getLinear().initAdPoints();

                    } else if (CURRENT_TAG_NAME.equalsIgnoreCase("AdPoint")) {

                        // The AdPoint is built with no arguments. Its ListeningPoint and
                        // ActionPoint are set up by their own start tags, which reach it through
                        // getAdPoints().get(0).
                        daastObject.getAdObject().getInLineObject().getCreativeObject(0).getLinear().initAdPoint(new AdPoint());

                    } else if (CURRENT_TAG_NAME.equalsIgnoreCase("ListeningPoint")) {
                        // ListeningPoint and ActionPoint must come after an AdPoint start tag,
                        // since both reach into getAdPoints().get(0).
                        daastObject.getAdObject().getInLineObject().getCreativeObject(0).getLinear().getAdPoints().get(0).initListeningPoint();
                    } else if (CURRENT_TAG_NAME.equalsIgnoreCase("ActionPoint")) {
                        daastObject.getAdObject().getInLineObject().getCreativeObject(0).getLinear().getAdPoints().get(0).initActionPoint();
                    } else if (CURRENT_TAG_NAME.equalsIgnoreCase("AdBannerFiles")) {
                        daastObject.getAdObject().getInLineObject().getCreativeObject(0).getLinear().initAdBannerFile();
                    } else if (CURRENT_TAG_NAME.equalsIgnoreCase("AdBannerFile")) {
                        // The banner file added here is addressed as the last entry of
                        // getAdBannerFiles by the Resource start tag and its text that follow.
                        daastObject.getAdObject().getInLineObject().getCreativeObject(0).getLinear().addBannerFile();
                    } else if (CURRENT_TAG_NAME.equalsIgnoreCase("Resource")) {
                        // Unlike the other attribute branches, missing Resource attributes default
                        // to empty strings rather than null.
                        String width = "";
                        String height = "";
                        String target = "";
                        String alt = "";
                        for (int i = 0; i < myParser.getAttributeCount(); i++) {
                            if (myParser.getAttributeName(i).equals("width")) {
                                width = myParser.getAttributeValue(i);
                            }
                            if (myParser.getAttributeName(i).equals("height")) {
                                height = myParser.getAttributeValue(i);
                            }
                            if (myParser.getAttributeName(i).equals("target")) {
                                target = myParser.getAttributeValue(i);
                            }
                            if (myParser.getAttributeName(i).equals("alt")) {
                                alt = myParser.getAttributeValue(i);
                            }
                        }
                        // Resource attributes go to the banner file just opened, the last one so far.
                        daastObject.getAdObject().getInLineObject().getCreativeObject(0).getLinear().getBannerFile(daastObject.getAdObject().getInLineObject().getCreativeObject(0).getLinear().getAdBannerFiles().size() - 1).initResource(width, height, target, alt);
                    } else if (CURRENT_TAG_NAME.equalsIgnoreCase("TrackingEvents")) {
                        // Tracking events are appended in document order, which is the order
                        // trackingIndex assumes when their texts arrive.
                        daastObject.getAdObject().getInLineObject().getCreativeObject(0).getLinear().initTrackingEvents();
                    } else if (CURRENT_TAG_NAME.equalsIgnoreCase("Tracking")) {
                        // Only the event attribute is read here; the tracking URL arrives as text
                        // and is matched to this event by trackingIndex.
                        String event_name = null;

                        for (int i = 0; i < myParser.getAttributeCount(); i++) {
                            if (myParser.getAttributeName(i).equals("event")) {
                                event_name = myParser.getAttributeValue(i);
                            }
                        }
                        daastObject.getAdObject().getInLineObject().getCreativeObject(0).getLinear().addTrackingEvent(new TrackingEvent(event_name));

                    }
                    break;

                case XmlPullParser.TEXT:
                    // Whitespace-only text, such as indentation between tags, is skipped, so
                    // CURRENT_TAG_NAME matters only for real content. The stored value is the
                    // untrimmed text.
                    if (myParser.getText() != null && !myParser.getText().trim().equals("")) {
                        if (CURRENT_TAG_NAME.equalsIgnoreCase("AdSystem")) {

                            // AdSystem text goes three places: into this field, through
                            // DAAST.with(mContext), and as a string on the InLine object.
                            adSystem = new AdSystem(myParser.getText());
                            DAAST.with(mContext).setAdSystem(adSystem);
                            daastObject.getAdObject().getInLineObject().setAdSystem(myParser.getText());
                        } else if (CURRENT_TAG_NAME.equalsIgnoreCase("AdTitle")) {
                            adTitle = new AdTitle(myParser.getText());

                            DAAST.with(mContext).setAdTitle(adTitle);
                            daastObject.getAdObject().getInLineObject().setAdTitle(myParser.getText());
                        } else if (CURRENT_TAG_NAME.equalsIgnoreCase("Description")) {

                            daastObject.getAdObject().getInLineObject().setDescription(myParser.getText());
                        } else if (CURRENT_TAG_NAME.equalsIgnoreCase("Category")) {

                            daastObject.getAdObject().getInLineObject().setCategory(myParser.getText());
                        } else if (CURRENT_TAG_NAME.equalsIgnoreCase("Impression")) {
                            // Needs an earlier Impression start tag, which set up the object that
                            // getImpressionObject returns.
                            daastObject.getAdObject().getInLineObject().getImpressionObject().setContent(myParser.getText());
                        } else if (CURRENT_TAG_NAME.equalsIgnoreCase("Duration")) {
                            daastObject.getAdObject().getInLineObject().getCreativeObject(0).getLinear().setDuration(myParser.getText());
                        } else if (CURRENT_TAG_NAME.equalsIgnoreCase("ClickThrough")) {
                            daastObject.getAdObject().getInLineObject().getCreativeObject(0).getLinear().initClickThrough(myParser.getText());
                        } else if (CURRENT_TAG_NAME.equalsIgnoreCase("MediaFile")) {
                            // The URL is set on the MediaFile just opened, the last one so far, and
                            // one download is started for it.
                            String media_response = myParser.getText();

                            // With n media files, i starts at n - 1 and stops before n, so the
                            // body runs once; for example, n = 3 sets index 2 only.
                            for (int i = daastObject.getAdObject().getInLineObject().getCreativeObject(0).getLinear().getMediaFiles().size() - 1; i < daastObject.getAdObject().getInLineObject().getCreativeObject(0).getLinear().getMediaFiles().size(); i++) {
                                daastObject.getAdObject().getInLineObject().getCreativeObject(0).getLinear().getMediaFile(i).setStreamUrl(media_response);
                                // One PreDownloadResource per URL. Its listener writes
                                // setAdMediaFileLoaded, so with several MediaFiles the flag ends
                                // with whichever callback ran last.
                                new PreDownloadResource(mContext, media_response, new PreDownloadResource.FileDownLoadEventListener() {
                                    @Override
                                    public void onError() {
                                        daastObject.setAdMediaFileLoaded(false);
                                    }

                                    @Override
                                    public void onComplete(PreDownloadResource.FileDownLoadEvent e) {
                                        daastObject.setAdMediaFileLoaded(true);
                                    }
                                });
                            }

                        } else if (CURRENT_TAG_NAME.equalsIgnoreCase("Text")) {
                            if (TAG_LISTS.size() != 0) {
                                String par_text = myParser.getText();

                                // the text belongs to the element one level above it
                                for (int i = TAG_LISTS.size() - 1; i >= 0; i--) {

                                    // At a TEXT event, getDepth is the depth of the element
                                    // holding the text, so the parent sits one level up. Example:
                                    // AdAction opened at depth 7 and Text at 8 give text at depth
                                    // 8, and the newest entry at depth 7 is that AdAction.
                                    if ((TAG_LISTS.get(i).getDepth() == myParser.getDepth() - 1)) {
                                        if (TAG_LISTS.get(i).getName().equalsIgnoreCase("AdAction")) {
                                            // AdAction text is both stored and fetched as a file,
                                            // with the outcome reported through
                                            // setAdActionFileLoaded.
                                            daastObject.getAdObject().getInLineObject().getCreativeObject(0).getLinear().getAdAction().get(0).setText(par_text);
                                            new PreDownloadResource(mContext, par_text, new PreDownloadResource.FileDownLoadEventListener() {
                                                @Override
                                                public void onError() {
                                                    daastObject.setAdActionFileLoaded(false);
                                                }

                                                @Override
                                                public void onComplete(PreDownloadResource.FileDownLoadEvent e) {
                                                    daastObject.setAdActionFileLoaded(true);
                                                }
                                            });
                                        } else if (TAG_LISTS.get(i).getName().equalsIgnoreCase("ListeningPoint")) {
                                            // The null check keeps the first text written.
                                            if (daastObject.getAdObject().getInLineObject().getCreativeObject(0).getLinear().getAdPoints().get(0).getListeningPoint().getText() == null) {
                                                daastObject.getAdObject().getInLineObject().getCreativeObject(0).getLinear().getAdPoints().get(0).getListeningPoint().setText(par_text);
                                            }
                                        } else if (TAG_LISTS.get(i).getName().equalsIgnoreCase("ActionPoint")) {
                                            if (daastObject.getAdObject().getInLineObject().getCreativeObject(0).getLinear().getAdPoints().get(0).getActionPoint().getText() == null) {
                                                daastObject.getAdObject().getInLineObject().getCreativeObject(0).getLinear().getAdPoints().get(0).getActionPoint().setText(par_text);
                                            }
                                        }
                                        // the nearest one is the parent, so the scan stops there
                                        break;
                                    }
                                }
                            }
                        } else if (CURRENT_TAG_NAME.equalsIgnoreCase("Action")) {
                            // Same parent lookup as for Text. Here there is no null check, so the
                            // last Action of a parent stands.
                            if (TAG_LISTS.size() != 0) {
                                String par_text = myParser.getText();
                                for (int i = TAG_LISTS.size() - 1; i >= 0; i--) {
                                    // Uses the same depth rule as the Text branch: the nearest
                                    // entry one level above the text's depth is the parent, and
                                    // the scan stops there.
                                    if ((TAG_LISTS.get(i).getDepth() == myParser.getDepth() - 1)) {
                                        if (TAG_LISTS.get(i).getName().equalsIgnoreCase("AdAction")) {
                                            daastObject.getAdObject().getInLineObject().getCreativeObject(0).getLinear().getAdAction().get(0).setAction(par_text);
                                        } else if (TAG_LISTS.get(i).getName().equalsIgnoreCase("ListeningPoint")) {
                                            daastObject.getAdObject().getInLineObject().getCreativeObject(0).getLinear().getAdPoints().get(0).getListeningPoint().setAction(par_text);
                                        } else if (TAG_LISTS.get(i).getName().equalsIgnoreCase("ActionPoint")) {
                                            daastObject.getAdObject().getInLineObject().getCreativeObject(0).getLinear().getAdPoints().get(0).getActionPoint().setAction(par_text);
                                        }
                                        break;
                                    }
                                }
                            }
                        } else if (CURRENT_TAG_NAME.equalsIgnoreCase("Tracking")) {

                            // Text is written only after at least one Tracking start tag has added
                            // an event to the list.
                            if (daastObject.getAdObject().getInLineObject().getCreativeObject(0).getLinear().getTrackingEvents().size() != 0) {
                                daastObject.getAdObject().getInLineObject().getCreativeObject(0).getLinear().getTrackingEvents().get(trackingIndex).setContent(myParser.getText());
                                // Advanced only after a write, so blank Tracking texts, which are
                                // skipped earlier, do not shift later events.
                                trackingIndex++;
                            }
                        } else if (CURRENT_TAG_NAME.equalsIgnoreCase("Resource")) {
                            String image_response = myParser.getText();

                            // As with MediaFile, the URL goes to the banner file just opened, with
                            // one download. The image flag reflects the last callback.
                            for (int i = daastObject.getAdObject().getInLineObject().getCreativeObject(0).getLinear().getAdBannerFiles().size() - 1; i < daastObject.getAdObject().getInLineObject().getCreativeObject(0).getLinear().getAdBannerFiles().size(); i++) {
                                // setUrl goes to the same last banner file that the Resource start
                                // tag gave its attributes to.
                                daastObject.getAdObject().getInLineObject().getCreativeObject(0).getLinear().getBannerFile(i).setUrl(image_response);
                                new PreDownloadResource(mContext, image_response, new PreDownloadResource.FileDownLoadEventListener() {
                                    @Override
                                    public void onError() {
                                        daastObject.setAdImageFileLoaded(false);
                                    }

                                    @Override
                                    public void onComplete(PreDownloadResource.FileDownLoadEvent e) {
                                        daastObject.setAdImageFileLoaded(true);
                                    }
                                });
                            }
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // Either closing tag ends the loop. Since an Ad closes before its DAAST, only
                    // the first Ad in the document is ever read.
                    if (myParser.getName().equalsIgnoreCase("DAAST")) {
                        Log.i(TAG, "end of tag in the XML");
                        loop = true;
                    }
                    if (myParser.getName().equalsIgnoreCase("AD")) {
                        Log.i(TAG, "end of tag in the XML Ad");
                        loop = true;
                    }
                    break;
                // Only START_DOCUMENT reaches here, since next() reports no other event types
                // besides those handled and END_DOCUMENT, which ends the loop.
                default:

                    break;
            }
            event = myParser.next();
        }
    }

    /**
     * Null if no DAAST start tag with a version attribute was seen. The loaded flags on the result
     * are written by the download listeners whenever those are called, which may be after this
     * returns.
     */
    protected DaastObject getDaastObject() {
        return daastObject;
    }

    /**
     * One entry of TAG_LISTS: the tag name as the parser reported it, in its original case, and
     * its depth at the start tag.
     */
    private class OpenedTag {
        String name;
        int depth;

        public OpenedTag(String name, int depth) {
            this.name = name;
            this.depth = depth;
        }

        public String getName() {
            return name;
        }

        public int getDepth() {
            return depth;
        }
    }
}
