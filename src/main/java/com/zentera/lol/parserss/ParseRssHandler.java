/*
 * A SAX handler that turns an RSS document into an RssFeed of RssItems and then saves those items
 * to the database. startElement sets currentstate to mark which field the next text belongs to.
 * characters writes that text into the current item and resets the state, and endElement adds each
 * finished item to the feed. When the document ends, the whole item list goes to DBHelper.in on
 * the thread doing the parsing.
 */
package com.zentera.lol.parserss;

import android.content.Context;

import com.zentera.lol.db.DBHelper;
import com.zentera.lol.parserss.entity.RssFeed;
import com.zentera.lol.parserss.entity.RssItem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParseRssHandler extends DefaultHandler { 
        //定義這個類必須繼承DefaultHandler
        RssFeed rssFeed;

        RssItem rssItem;

        // 當前解析的元素標記
        final int RSS_TITLE = 1;
        final int RSS_LINK = 2;
        final int RSS_DESCRIPTION = 3;
        final int RSS_PUBDATE = 4;
        final int RSS_AUTHOR = 5;
        final int RSS_DURATION = 6;
        /**
         * Matched against qName, because the itunes prefix is part of the qualified name and not
         * of the local name.
         */
        String duration = "itunes:duration";
        
// 標記第一個 description 是否已被跳過
        private boolean descriptionFound = false;

        Context mContext;
        
        
        /**
         * Zero means no field is being read, so text outside the listed tags is ignored.
         */
        int currentstate = 0;

        public ParseRssHandler(Context context) {
            this.mContext = context;
        }

        /**
         * Null until startDocument runs, and complete only after endElement has added the last
         * item.
         */
        public RssFeed getRssFeed() {
            return rssFeed;
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXException {

            String theString = new String(ch, start, length);
            switch (currentstate) {
                case RSS_TITLE:
                    rssItem.setTitle(theString);
                    // Resetting to 0 keeps only the first characters callback after a tag; any
                    // later text in the same element is not stored.
                    currentstate = 0;
                    break;
                case RSS_LINK:
                    rssItem.setLink(theString);
                    currentstate = 0;
                    break;
                case RSS_DESCRIPTION:
                    if (descriptionFound == true) {
                        rssItem.setDescription(theString);
                        currentstate = 0;
                    } else {
                        descriptionFound = true;
                    }
                    break;
                case RSS_PUBDATE:
                    rssItem.setPubDate(theString);
                    currentstate = 0;
                    break;
                case RSS_AUTHOR:
                    rssItem.setAuthor(theString);
                    currentstate = 0;
                    break;
                case RSS_DURATION:
                    rssItem.setDuration(theString);
                    currentstate = 0;
                    break;
                default:

                    break;

                }
            }
        @Override
        public void startDocument() throws SAXException {
            rssFeed = new RssFeed();
            // This placeholder item takes the channel's own title and link, which come before any
            // item and are never added to the feed.
            rssItem = new RssItem();

        }
        //開始讀xml標簽，分發
        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);

            if (localName.equals("channel")) {
                currentstate = 0;
                return;
            }
            else if (localName.equals("item")) {
                rssItem = new RssItem();
                return;

            } else if (localName.equals("title")) {
                currentstate = RSS_TITLE;
                return;
            } else if (localName.equals("description")) {
                // The first description seen belongs to the channel and is skipped by setting the
                // flag; every later one is read into the current item. startDocument does not
                // reset the flag.
                if (descriptionFound == true) {
                    currentstate = RSS_DESCRIPTION;
                } else {
                    descriptionFound = true;
                }
                return;
            } else if (localName.equals("link")) {
                currentstate = RSS_LINK;
                return;

            }else if (localName.equals("pubDate")) {
                currentstate = RSS_PUBDATE;
                return;

            } else if (localName.equals("author")) {
                currentstate = RSS_AUTHOR;
                return;

            } else if (qName.equals(duration)) {
                currentstate = RSS_DURATION;
                return;

            }

            // 其他
            currentstate = 0;
        }

        @Override
        public void endDocument() throws SAXException {
            super.endDocument();
            new DBHelper().in(mContext, rssFeed.getAllItem());
        }
        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
           
            // Items enter the feed only when their closing tag is seen, in document order.
            if (localName.equals("item")){

                rssFeed.addItem(rssItem);
            }

        }

    }
