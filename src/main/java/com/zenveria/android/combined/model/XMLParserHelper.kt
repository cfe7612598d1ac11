/*
 * Parses XML stream listings with one reusable pull parser. parseStringToList appends a new
 * StreamListItem for each stream element, while updateList finds existing items by source name and
 * refreshes their online text. Both start after the root tag, stop at a users element, and only
 * log parse errors, so the list keeps whatever changed before a failure.
 */
package com.zenveria.android.combined.model

import android.util.Log
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory

class XMLParserHelper @Throws(XmlPullParserException::class) constructor() {


    /**
     * Shared by both methods, and setInput restarts it on each call, so one instance must not
     * parse two strings at once.
     */
    private val parser = XmlPullParserFactory.newInstance().newPullParser()


    fun parseStringToList(string: String, streamList: MutableList<StreamListItem>){
        try
        {
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)


            parser.setInput(StringReader(string))
            parser.nextTag()

            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.END_TAG) {
                    continue
                }
                // Everything after the first users element, including later streams, is ignored.
                if (parser.name == "users") {
                    return
                } else if (parser.name == "stream") {
                    val item = StreamListItem()
                    // A missing attribute gives null, which fails the non-null assignment and ends
                    // parsing through the catch.
                    item.streamName =parser.getAttributeValue("", "source")
                    item.streamOnline = parser.getAttributeValue("", "online")
                    item.streamID = parser.getAttributeValue("", "device")
                    // Steps past the stream element, for example from <stream .../> to its end
                    // tag.
                    parser.nextTag()
                    streamList.add(item)
                }
            }


        }
        catch ( e: Exception)
        {
            Log.e("Parser","XMLParser got "+e.localizedMessage)
        }
    }

    fun updateList(string: String, streamList: MutableList<StreamListItem>){
        try
        {

            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)


            parser.setInput(StringReader(string))
            parser.nextTag()

            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                // Only start tags are handled; whitespace text must not reach nextTag below.
                if (parser.eventType != XmlPullParser.START_TAG) {
                    continue
                }
                if (parser.name == "users") {
                    return
                } else if (parser.name == "update") {
                    parser.nextTag()
                    if(parser.name == "stream")
                    {
                        // Takes the first item whose name matches the update's source; updates for
                        // unknown sources are dropped.
                        val item = streamList.firstOrNull { stream -> stream.streamName == parser.getAttributeValue("", "source") }
                        if(item != null)
                        {
                            item.streamOnline = parser.getAttributeValue("", "online")
                        }
                    }
                }
                else
                {
                    // Other start tags are stepped over without being read as data.
                    parser.nextTag()
                }
            }


        }
        catch ( e: Exception)
        {
            Log.e("Parser","XMLParser got "+e.localizedMessage)
        }
    }
}
