/*
 * Wraps a namespace-aware XmlPullParser over an XML string so callers can step forward to named
 * elements and read their attributes or text. Callers check isReady before reading. Each reader
 * swallows errors and returns false or null, including after close drops the parser. With sanitize
 * set, single quotes are doubled.
 */
package net.soltalix.pmw;

public class XMLDOC {
	private org.xmlpull.v1.XmlPullParser parser;
	private boolean ready=false;
	public XMLDOC(String xml){
		try{
		org.xmlpull.v1.XmlPullParserFactory factory=org.xmlpull.v1.XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		parser=factory.newPullParser();
		// Every "&" is escaped before parsing, so entities reach callers as literal text. For
		// example, "&#10;" comes back as "&#10;", and sanitize turns it into a newline.
		parser.setInput(new java.io.StringReader(xml.replace("&","&amp;")));
		ready=true;
		}catch(Exception r){
			ready=false;
		}
	}
	public boolean readToTag(String tag){
		try{
		// Starts from the current event, so a second call with the same name finds the next such
		// element.
		while(parser.getEventType()!=org.xmlpull.v1.XmlPullParser.END_DOCUMENT){
			if(parser.next()==org.xmlpull.v1.XmlPullParser.START_TAG){
				if(parser.getName().equals(tag))
					return true;
			}
		}
		return false;
		}catch(Exception e){
			return false;
		}
	}
	public String getAttribute(int index,boolean sanitize){
		try{
			return (sanitize? parser.getAttributeValue(index).replace("'","''").replace("&#10;","\n"):parser.getAttributeValue(index));
		}catch(Exception r)
		{return null;
		}
	}
	public boolean isReady(){
		return ready;
	}
	public String getText(boolean sanitize) {
		try {
			// Moves one event forward first, so call it right after readToTag; for an empty
			// element that event is the end tag, and the result is null.
			parser.next();
			return (sanitize ? parser.getText().replace("'", "''").replace("&#10;", "\n") : parser.getText());
		}catch(Exception r){
			return null;
		}
	}
    public void close(){
        parser=null;
    }
}
