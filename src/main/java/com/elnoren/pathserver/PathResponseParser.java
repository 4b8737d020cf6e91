/*
 * SAX handler that collects the text of each element and, when the element closes, stores that
 * text in the matching PathResponse field. getResult returns the same object that parsing fills,
 * so it should be read after the parse finishes.
 */
package com.elnoren.pathserver;

import com.elnoren.core.util.ConvertUtil;

import org.xml.sax.helpers.DefaultHandler;

/**
 * 把应答XML读入PathResponse：
 * &lt;Response&gt;&lt;SSID/&gt;&lt;BookName/&gt;&lt;Author/&gt;&lt;Publisher/&gt;&lt;PublishDate/&gt;
 * &lt;Pages/&gt;&lt;StartPage/&gt;&lt;BookUrl/&gt;&lt;ErrorMsg/&gt;&lt;/Response&gt;
 */
public class PathResponseParser extends DefaultHandler {

    private final PathResponse result = new PathResponse();
    private final StringBuilder text = new StringBuilder();

    public PathResponse getResult() {
        return result;
    }

    @Override
    public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attributes) {
        // Clearing at each start tag drops any text an enclosing element had before this child
        // began.
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may deliver one element's text in several chunks, so each chunk is appended.
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String value = text.toString().trim();
        // qName is matched case-sensitively; Response and any unknown element fall through to
        // default and set nothing.
        switch (qName) {
            case "SSID": result.setSSId(value); break;
            case "BookName": result.setBookName(value); break;
            case "Author": result.setAuthor(value); break;
            case "Publisher": result.setPublisher(value); break;
            case "PublishDate": result.setPublishDate(value); break;
            case "Pages": result.setPages(ConvertUtil.toInt(value)); break;
            case "StartPage": result.setStartPage(ConvertUtil.toInt(value)); break;
            case "BookUrl": result.setBookUrl(value); break;
            case "ErrorMsg": result.setErrorMsg(value); break;
            default: break;
        }
        // Cleared here as well, so a parent's end tag sees only the text after its last child, not
        // that child's value.
        text.setLength(0);
    }
}
