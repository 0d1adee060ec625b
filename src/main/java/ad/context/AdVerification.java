/*
 * Parses one ad verification element from a DOM tree into its vendor, script resource, parameters,
 * API framework, browser-optional flag and a list of Tracking objects. parse walks only the direct
 * children of the element, matching names regardless of case, and hands each Tracking child to
 * Tracking.parse. clone gives the copy its own list of cloned Tracking entries, so the copy's
 * events can change without touching the original.
 */
package ad.context;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ew.Tracking;

/**
 * Object Model to hold a parsed AdVerification element
 * 
 * e.g JavaScriptResource, VerificationParameters, TrackingEvents
 *
 */
public class AdVerification implements Cloneable {

	/*
	 * Vendor key read from the "vendor" attribute.
	 */
	private String vendor;

	/*
	 * JavaScript resource of verification script
	 */
	private String javaScriptResource;

	/*
	 * Verification parameters to configure the verification script
	 */
	private String verificationParameters;

	/*
	 * ApiFramework to which verification script belong to.
	 */
	private String apiFramework;

	/*
	 * Value of the "browserOptional" attribute of the JavaScript resource.
	 */
	private boolean browserOptional;

	/*
	 * Regex pattern for the [REASON] macro.
	 */
	private final String reasonPattern = "\\[REASON\\]";
	/**
	 * Filled by parse with one entry per Tracking child of a TrackingEvents element; calling parse
	 * again appends to the list instead of replacing it.
	 */
	private ArrayList<Tracking> trackingEvents = new ArrayList<Tracking>();

	protected AdVerification clone() throws CloneNotSupportedException {
	    AdVerification o = (AdVerification) super.clone();
	    // super.clone copies the field values, so without a new list both objects would share and
	    // change the same tracking entries.
	    o.trackingEvents = new ArrayList<Tracking>(trackingEvents.size());
	    for (Tracking t: trackingEvents) {
	    	o.trackingEvents.add(t.clone());
	    }
	    return o;
	}

	public AdVerification() {
	}

	public void parse(Element element) {

		vendor = element.getAttribute("vendor");

		Node currentElement;

		Element currentElementE;
		for (int ei = 0; ei < element.getChildNodes().getLength(); ei++) {
			currentElement = element.getChildNodes().item(ei);

			// Text, comment and other non-element children are skipped, so only tags are matched
			// by name.
			if (currentElement.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}

			String currentElementName = currentElement.getNodeName();

			if (currentElementName.equalsIgnoreCase("JavaScriptResource")) {
				// If several JavaScriptResource children appear, the last one overwrites the
				// earlier values; trim drops the whitespace around the script text.
				javaScriptResource = currentElement.getTextContent().trim();

				currentElementE = (Element) currentElement;
				apiFramework = currentElementE.getAttribute("apiFramework");
				// Boolean.parseBoolean yields true only for "true" in any letter case; a missing
				// or different value gives false.
				browserOptional = Boolean.parseBoolean(currentElementE.getAttribute("browserOptional"));
			}
			if (currentElementName.equalsIgnoreCase("VerificationParameters")) {
				verificationParameters = currentElement.getTextContent().trim();
			}

			if (currentElementName.equalsIgnoreCase("TrackingEvents")) {
				NodeList trackings = currentElement.getChildNodes();
				for (int ti = 0; ti < trackings.getLength(); ti++) {
					// Only Tracking children nested directly inside TrackingEvents are parsed;
					// other tags there are ignored.
					if (trackings.item(ti).getNodeType() == Node.ELEMENT_NODE
							&& trackings.item(ti).getNodeName().equalsIgnoreCase("Tracking")) {
						Tracking track = new Tracking();
						track.parse((Element) trackings.item(ti));
						this.trackingEvents.add(track);
					}
				}
			}
		}
	}

	@Override
	public String toString() {
		return String.format(
				"[AdVerification\n" + "\t\t\t\tvendorKey=%s\n" + "\t\t\t\tjavaScriptResource=%s\n"
						+ "\t\t\t\tverificationParameters=%s\n" + "\t\t\t\tapiFramework=%s\n"
						+ "\t\t\t\tbrowserOptional=%s\n" + "\t\t\t\ttrackingEvents=%s]",
				vendor, javaScriptResource, verificationParameters, apiFramework, browserOptional, trackingEvents);
	}

}
