/*
 * Wraps an XML reply and looks up values by slash paths such as "/root/item/title". The
 * single-node lookups parse once, lazily, with the parser made in the constructor, and record the
 * URL-decoded text and the attributes of every path in two maps. selectMultipleNodes instead
 * reparses the saved text on each call and returns one map of child tag to text for each matching
 * element.
 */
package kr.mideno.android.classicplayer.net;

import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlWrapper {

	/**
	 * The first parseXml call consumes this parser, so the maps are filled only once.
	 */
	private XmlPullParser parser = null;

	private String textXml = null;

	// 경로별 노드 값과 속성.
	private Map<String, String> nodeValues = null;

	private Map<String, Map<String, String>> nodeAttributes = null;

	public XmlWrapper(String input) {
		this.textXml = input;

		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(input));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Xpath에 해당하는 값을 리턴한다.
	 * 
	 * @param xpath
	 * @return
	 */
	public String selectSingleNodeText(String xpath) {

		// Either lookup fills both maps, so the other kind of lookup reuses them. If the
		// constructor could not create the parser, parsing stops at once and every lookup returns
		// null.
		if (nodeValues == null) {
			parseXml();
		}

		return nodeValues.containsKey(xpath) ? nodeValues.get(xpath) : null;
	}

	public Map<String, String> selectSingleNodeAttributes(String xpath) {

		if (nodeAttributes == null) {
			parseXml();
		}

		return nodeAttributes.containsKey(xpath) ? nodeAttributes.get(xpath) : null;
	}

	public List<Map<String, String>> selectMultipleNodes(String xpath) {
		List<Map<String, String>> nodesList = new ArrayList<Map<String, String>>();

		try {
			// 선택할 자식 노드의 깊이.
			int selectDepth = xpath.length() - xpath.replace("/", "").length() + 1;
			
			String node = "";
			String tag = null;
			Map<String, String> nodes = null;

			XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
			xpp.setInput(new StringReader(textXml));

			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					node += "/" + xpp.getName();

					int nowDepth = node.length() - node.replace("/", "").length();
					// A child tag is only remembered here. The next TEXT event supplies its
					// URL-decoded value, stored under the bare tag name, so a repeated child name
					// keeps its last value.
					if (node.startsWith(xpath + "/") && nowDepth == selectDepth) {
						// 자식.
						tag = xpp.getName();
					} else if (node.equals(xpath)) {
						// 선택한 노드.
						nodes = new HashMap<String, String>();
					}

				} else if (eventType == XmlPullParser.TEXT) {
					if (tag != null) {
						nodes.put(tag, URLDecoder.decode(xpp.getText(), "UTF8"));
						tag = null;
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					if (node.equals(xpath)) {
						// One map is added each time a matching element closes, in document order.
						// A parse error returns what was collected so far.
						nodesList.add(nodes);
					}

					// 경로에서 마지막 노드를 제거.
					node = node.substring(0, node.lastIndexOf("/"));
				}

				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return nodesList;
	}

	/**
	 * XML을 파싱하여 경로별 값과 속성을 Map에 저장한다.
	 */
	private void parseXml() {

		int eventType;
		String node = "";
		nodeValues = new HashMap<String, String>();
		nodeAttributes = new HashMap<String, Map<String, String>>();

		try {
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					node += "/" + parser.getName();
					if (parser.getAttributeCount() > 0) {

						Map<String, String> attributes = new HashMap<String, String>(parser.getAttributeCount());

						for (int i = 0; i < parser.getAttributeCount(); i++) {
							attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
						}
						nodeAttributes.put(node, attributes);
					}
					break;
				case XmlPullParser.TEXT:
					// Text is keyed by the current path, so a later text on the same path replaces
					// the earlier one. URLDecoder also turns "+" into a space.
					nodeValues.put(node, URLDecoder.decode(parser.getText(), "UTF8"));
					break;
				case XmlPullParser.END_TAG:

					// 경로에서 마지막 노드를 제거.
					node = node.substring(0, node.lastIndexOf("/"));
					break;

				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
