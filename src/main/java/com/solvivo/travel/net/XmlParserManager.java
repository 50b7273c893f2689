/*
 * Maps XML text onto entity objects by reflection, using the Android pull parser. Each method
 * walks the parser's events in one loop and creates its result at START_DOCUMENT. A START_TAG
 * whose name matches a public field of the current target object gets that element's text through
 * nextText(). Marker tag names passed in by the caller open and close list items, nested lists or
 * a summary bean. Nothing is held between calls, and most variants return null when no tag matched
 * any field.
 */
package com.solvivo.travel.net;

import android.util.SparseArray;
import android.util.Xml;

import com.solvivo.travel.base.SolviVoNetException;
import com.solvivo.travel.entity.Food;
import com.solvivo.travel.entity.Leisure;
import com.solvivo.travel.entity.Query;
import com.solvivo.travel.entity.QueryListArray;
import com.solvivo.travel.entity.QueryResult;
import com.solvivo.travel.entity.RoomPQ;
import com.solvivo.travel.entity.RoomStatus;
import com.solvivo.travel.entity.Shop;
import com.solvivo.travel.entity.ShopAroundResult;

import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 描述：XML解析类，主要负责xml格式的解析
 * 说明：全部采用静态方法
 */
public class XmlParserManager {



    /**
     * 功能：从xml字符串中获取实体类数据
     *
     * @param xml
     * @param clazz
     * @return
     * @throws Exception
     */
    public static <T> T getBean(String xml, Class<T> clazz)
            throws Exception {
        // Maps a flat document: one bean is created for the whole document, and any start tag at
        // any depth whose name matches a public field fills that field, so nesting is ignored. For
        // example, <r><name>x</name><x><name>y</name></x></r> leaves name as "y", because the
        // later match overwrites the earlier one.
        int event;
        T bean = null;
        int nodecount = 0;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        // newInstance needs an accessible no-argument constructor; if it fails,
                        // the outer catch wraps the error and no bean is returned.
                        bean = clazz.newInstance();
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        try {
                            if (bean != null) {
                                // getField only sees public fields, inherited ones included. For a
                                // tag with no such field it throws NoSuchFieldException, which the
                                // empty catch below absorbs, so unknown tags are skipped quietly.
                                Field field = bean.getClass().getField(tagName);
                                if (field != null) {
                                    // Counts every matched tag, repeats included; the count only
                                    // decides, after parsing, whether anything matched at all.
                                    nodecount++;
                                    field.setAccessible(true);
                                    try {
                                        // nextText returns the text of an element without child
                                        // elements and leaves the parser on its END_TAG, so the
                                        // parser.next() at the bottom of the loop steps past that
                                        // end tag. The field must accept a String, or set throws.
                                        field.set(bean, parser.nextText());
                                    } catch (Exception e) {
                                        // If reading or assigning failed, the field gets whatever
                                        // getText reports at the parser's current position; if
                                        // that set also throws, the outer catch drops the tag.
                                        field.set(bean, parser.getText());
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // Parser and reflection failures leave as SolviVoNetException, with the cause kept.
            throw new SolviVoNetException(e.getMessage(), e);
        }
        // A document in which no tag named a field gives null, not an empty bean, so callers must
        // check for null.
        if (nodecount == 0) {
            bean = null;
        }
        return bean;
    }


    /**
     * 功能：从xml文件的输入流中获取实体类数据
     *
     * @param xml  xml文件输入流
     * @param clazz
     * @return
     * @throws Exception
     */
    public static <T> T getBean(InputStream xml, Class<T> clazz)
            throws Exception {
        // Same algorithm as the String overload, but the bytes are decoded as UTF-8; the stream is
        // read here but never closed, so the caller keeps ownership of it.
        int event;
        T bean = null;
        int nodecount = 0;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(xml, "UTF-8");
            event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        bean = clazz.newInstance();
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        try {
                            if (bean != null) {
                                Field field = bean.getClass().getField(tagName);
                                if (field != null) {
                                    nodecount++;
                                    field.setAccessible(true);
                                    try {
                                        field.set(bean, parser.nextText());
                                    } catch (Exception e) {
                                        field.set(bean, parser.getText());
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }

                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            throw new SolviVoNetException(e.getMessage(), e);
        }
        if (nodecount == 0) {
            bean = null;
        }
        return bean;
    }


    /**
     * 功能：从xml字符串中获得对象集合数据
     *
     * @param xml
     * @param root
     * @param clazz
     * @return
     * @throws Exception
     */
    public static <T> ArrayList<T> getBeanList(String xml,
    		String root, Class<T> clazz) throws Exception {
        // Builds one object per root element. Trace with root "item" and
        // <list><item><name>a</name></item></list>: the list is made at START_DOCUMENT, <list> is
        // ignored, <item> creates an instance, <name> sets name to "a", </item> adds the instance,
        // and the result is one element.
        ArrayList<T> list = null;
        int eventType;
        T item = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        list = new ArrayList<T>();
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        try {
                            // Tags are mapped only while an item is open, so fields outside any
                            // root element are never read. The root tag itself is checked before
                            // its own instance exists, so it cannot fill a field of that instance.
                            if (item != null) {
                                Field field = item.getClass().getField(tagName);
                                if (field != null) {
                                    field.setAccessible(true);
                                    try {
                                        field.set(item, parser.nextText());
                                    } catch (Exception e) {
                                        field.set(item, parser.getText());
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        // The start match is case-sensitive while the end match below ignores
                        // case. A root tag nested inside an open item replaces that item, and the
                        // replaced item is never added.
                        if (tagName.equals(root)) {
                            item = clazz.newInstance();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Only container end tags get here, because nextText already moved past
                        // the end tag of each field element. The null check keeps a stray closing
                        // root from adding anything.
                        if (root.equalsIgnoreCase(parser.getName())) {
                            if (item != null) {
                                list.add(item);
                                item = null;
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
            // This overload keeps no match count: a document without root elements yields an empty
            // list, never null.
            return list;
        } catch (Exception e) {
            throw new SolviVoNetException(e.getMessage(), e);
        }
    }


    /**
     * 功能：从xml文件或网络获得对象集合数据
     *
     * @param xml
     * @param root
     * @param clazz
     * @return
     * @throws Exception
     */
    public static <T> ArrayList<T> getBeanList(InputStream xml,
    		String root, Class<T> clazz) throws Exception {
        // Unlike the String overload, this one counts matched fields and returns null when there
        // are none, even if root elements were present.
        int nodecount = 0;
        ArrayList<T> list = null;
        int eventType;
        T item = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(xml, "UTF-8");
            eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        list = new ArrayList<T>();
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        try {
                            if (item != null) {
                                Field field = item.getClass().getField(tagName);
                                if (field != null) {
                                    field.setAccessible(true);
                                    nodecount++;
                                    try {
                                        field.set(item, parser.nextText());
                                    } catch (Exception e) {
                                        field.set(item, parser.getText());
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        if (tagName.equals(root)) {
                            item = clazz.newInstance();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (root.equalsIgnoreCase(parser.getName())) {
                            if (item != null) {
                                list.add(item);
                                item = null;
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            throw new SolviVoNetException(e.getMessage(), e);
        }
        // Root elements with no matching child tags still count as nothing, so their instances are
        // dropped along with the list.
        if (nodecount == 0) {
            list = null;
        }
        return list;
    }


    /**
     * 功能：从xml字符串中获得Query<T,T1>数据
     *
     * @param xml
     * @param root
     * @param clazzs
     * @param rootbean
     * @param rootresult
     * @return
     */
    public static <T, T1> Query<T, T1> getQuery(String xml, Class<T1> clazzs, String root,
                                                Class<T> rootbean, String rootresult) {
        // Reads a list of clazzs items opened by root tags plus one rootbean summary opened by the
        // rootresult tag, both held in a Query. The list object is attached to the query at
        // START_DOCUMENT, so later adds show up in it directly.
        Query<T, T1> query = null;
        ArrayList<T1> list = null;
        T bean = null;
        T1 item = null;
        int event;
        int nodecount = 0;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        query = new Query<T, T1>();
                        list = new ArrayList<T1>();
                        query.setList(list);
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        try {
                            // While an item is open, tags go only to the item's fields; the
                            // summary bean gets a tag only when no item is open. A tag name shared
                            // by both types therefore fills the item inside root elements and the
                            // bean outside them.
                            if (item != null) {
                                Field field = clazzs.getField(tagName);
                                if (field != null) {
                                    nodecount++;
                                    field.setAccessible(true);
                                    field.set(item, parser.nextText());
                                }
                            } else if (bean != null) {
                                Field field = rootbean.getField(tagName);
                                if (field != null) {
                                    nodecount++;
                                    field.set(bean, parser.nextText());
                                }
                            }
                        } catch (Exception e) {
                        }

                        // Both markers are checked, so one tag name used for root and rootresult
                        // would create both objects.
                        if (tagName.equals(root)) {
                            item = clazzs.newInstance();
                        }
                        if (tagName.equals(rootresult)) {
                            bean = rootbean.newInstance();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // A closing root that has no open item is ignored. The bean is handed to
                        // the query only when its rootresult element closes, so a document that
                        // never closes rootresult leaves the query without a bean.
                        if (root.equalsIgnoreCase(parser.getName())) {
                            if (item != null) {
                                list.add(item);
                                item = null;
                            }
                        } else if (rootresult.equalsIgnoreCase(parser
                                .getName())) {
                            // bean is not cleared after this, so tags after the summary that match
                            // rootbean fields still write into the same object already stored in
                            // the query.
                            query.setBean(bean);
                        }
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // This method has no throws clause, so SolviVoNetException is unchecked.
            throw new SolviVoNetException(e.getMessage(), e);
        }
        // Returns null when no tag filled either an item field or a bean field.
        if (nodecount == 0) {
            query = null;
        }
        return query;
    }


    /**
     * 功能：从xml网络数据中获得QueryListArray<T>数据
     *
     * @param xml
     * @param roots
     * @param rootlist
     * @param clazzs
     * @param rootresult
     * @param clazzResult
     * @return
     */
    public static <T, T1> QueryListArray<T> getQuery(String xml,
                                                     String roots, Class<T> clazzs,
                                                     String rootlist, Class<T1> clazzResult,
                                                     String rootresult) {
        // Reads several lists: each roots element starts a new list of clazzs items, each rootlist
        // element starts an item, and a rootresult element starts one clazzResult bean. All marker
        // names are compared without case, both on start and on end tags.
        QueryListArray<T> query = null;
        SparseArray<List<T>> listarray = null;
        ArrayList<T> list = null;
        T item = null;
        T1 bean = null;
        // Key for the next finished list. Lists are stored under 0, 1, 2 and so on, in the order
        // their roots elements close.
        int position = 0;// xml数组序号，累加
        int nodecount = 0;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();// START_DOCUMENT
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        query = new QueryListArray<T>();
                        listarray = new SparseArray<List<T>>();
                        query.setAllList(listarray);
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        // Marker tags are handled in this chain before any field lookup, so a
                        // marker name is never treated as a field name.
                        if (tagName.equalsIgnoreCase(roots)) {
                            list = new ArrayList<T>();
                        } else if (tagName.equalsIgnoreCase(rootlist)) {
                            item = clazzs.newInstance();
                        } else if (tagName.equalsIgnoreCase(rootresult)) {
                            bean = clazzResult.newInstance();
                        } else {
                            // As in the Query overload, item fields take priority over the bean,
                            // and failures skip the tag without a fallback.
                            try {
                                if (item != null) {
                                    Field field = clazzs.getField(tagName);
                                    if (field != null) {
                                        nodecount++;
                                        field.setAccessible(true);
                                        field.set(item, parser.nextText());
                                    }
                                } else if (bean != null) {
                                    Field field = clazzResult.getField(tagName);
                                    if (field != null) {
                                        nodecount++;
                                        field.set(bean, parser.nextText());
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // For example, two <group> blocks with two rows each give keys 0 and 1,
                        // each holding two items. list is not cleared after the put, but the next
                        // roots start replaces it.
                        if (roots.equalsIgnoreCase(parser.getName())) {
                            if (list != null) {
                                listarray.put(position++, list);
                            }
                        } else if (rootlist.equalsIgnoreCase(parser.getName())) {
                            // A rootlist element that closes before any roots element has opened
                            // leaves list null here. The NullPointerException is then wrapped in
                            // SolviVoNetException by the outer catch.
                            if (item != null) {
                                list.add(item);
                                item = null;
                            }
                        } else if (rootresult.equalsIgnoreCase(parser.getName())) {
                            query.setBean(bean);
                        }
                        break;
                }
                eventType = parser.next();
            }

        } catch (Exception e) {
            throw new SolviVoNetException(e.getMessage(), e);
        }
        if (nodecount == 0) {
            query = null;
        }
        return query;
    }


    /**
     * 功能：从xml字符串中获得QueryResult<T>对象
     *
     * @param xml
     * @param root
     * @param clazzs
     * @return
     * @throws Exception
     */
    public static <T> QueryResult<T> getQueryResult(String xml, String root,
                                                    Class<T> clazzs) throws Exception {
        // Reads a QueryResult whose own public fields come from matching tags anywhere in the
        // document, plus a list of clazzs items opened by root tags.
        QueryResult<T> qr = null;
        ArrayList<T> list = null;
        int nodecount = 0, eventType;
        T item = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            eventType = parser.getEventType();// START_DOCUMENT
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        qr = new QueryResult<T>();
                        list = new ArrayList<T>();
                        qr.setList(list);
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        try {
                            // Every start tag is tried against QueryResult first, inside or
                            // outside items, so summary values can sit anywhere. Each match adds
                            // to nodecount.
                            Field fqr = qr.getClass().getField(tagName);
                            if (fqr != null) {
                                nodecount++;
                                fqr.set(qr, parser.nextText());
                            }
                        } catch (Exception e) {
                        }

                        // The item lookup runs after the QueryResult lookup. When a tag name
                        // exists in both types, the first nextText has already read the text, so
                        // this nextText fails and the catch below takes over.
                        try {
                            if (item != null) {
                                Field field = item.getClass().getField(tagName);
                                if (field != null) {
                                    nodecount++;
                                    String value = parser.nextText();
                                    field.set(item, value);
                                }
                            }
                        } catch (Exception e) {
                            // Fallback assignment from getText; if the tag has no such field or
                            // the set fails again, the tag is skipped.
                            try {
                                Field field = item.getClass().getField(tagName);
                                field.set(item, parser.getText());
                            } catch (Exception e1) {
                            }

                        }
                        // Case-sensitive start match with a case-insensitive end match; a nested
                        // root tag replaces the open item without adding it.
                        if (tagName.equals(root)) {
                            item = clazzs.newInstance();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (root.equalsIgnoreCase(parser.getName())) {
                            if (item != null) {
                                list.add(item);
                                item = null;
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            throw new SolviVoNetException(e.getMessage(), e);
        }
        // Matches on either QueryResult or item fields count, so a document with only summary
        // fields still returns a result with an empty list.
        if (nodecount == 0) {
            qr = null;
        }
        return qr;
    }


    /**
     * xml pull 解析,返回RoomPQ
     *
     * @param in
     * @param root xml中的父节点
     * @param child xml中的子节点
     * @return
     * @throws Exception
     */
    public static RoomPQ getRoomPQByPullXml(String in, String root,
                                            String child) throws Exception {
        // Groups RoomStatus entries into lists, one list per root element. Each list is stored in
        // qr.map, and qr.roomtitle in qr.childMap, both under the qr.childid value current when
        // that root element closes.
        RoomPQ qr = null;
        ArrayList<RoomStatus> list = null;
        int nodecount = 0;
        RoomStatus item = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(in));
            int eventType = parser.getEventType();// START_DOCUMENT
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        qr = new RoomPQ();
                        list = new ArrayList<RoomStatus>();
                        // An item exists before any child tag, so matching tags that come before
                        // the first child fill this initial instance. It is replaced unused as
                        // soon as the first child tag opens.
                        item = new RoomStatus();
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        try {
                            // RoomPQ fields are tried before RoomStatus fields for every tag,
                            // wherever it sits in the document.
                            Field fqr = qr.getClass().getField(tagName);
                            if (fqr != null) {
                                fqr.set(qr, parser.nextText());
                                // the event type is left unchanged, so this event is handled once more
                                continue;
                            }
                        } catch (Exception e) {
                        }
                        try {
                            if (item != null) {
                                Field field = item.getClass().getField(tagName);
                                if (field != null) {
                                    // Only RoomStatus matches are counted, so a document that
                                    // fills RoomPQ fields but no RoomStatus fields returns null.
                                    nodecount++;
                                    String value = parser.nextText();
                                    field.set(item, value);
                                }
                            }
                        } catch (Exception e) {
                            try {
                                Field field = item.getClass().getField(tagName);
                                field.set(item, parser.getText());
                            } catch (Exception e1) {
                            }

                        }
                        // The root and child checks come after the field mapping of the same tag.
                        // Opening a root discards any list not yet stored.
                        if (tagName.equals(root)) {
                            list = new ArrayList<RoomStatus>();
                        } else if (tagName.equals(child)) {
                            item = new RoomStatus();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Child end is checked before root end so that, when both names match one
                        // tag, the item is added to the list before that list is stored.
                        if (child.equalsIgnoreCase(parser.getName())) {
                            if (item != null) {
                                list.add(item);
                                item = null;
                            }
                        }
                        if (root.equalsIgnoreCase(parser.getName())) {
                            if (list != null) {
                                // The key comes from the RoomPQ field values at this moment, so
                                // each root block must carry its own id and title before it
                                // closes. Otherwise the previous block's values are reused, and a
                                // repeated key makes the later list replace the earlier one.
                                qr.map.put(qr.childid, list);
                                qr.childMap.put(qr.childid, qr.roomtitle);
                                list = null;
                            }
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            throw new SolviVoNetException(e.getMessage(), e);
        }
        if (nodecount == 0) {
            qr = null;
        }
        return qr;
    }


    /**
     * 功能：pull解析器 返回周边服务 的实体类;
     *
     * @param xmls xml文本
     * @param root 主节点
     * @return
     */
    public static ShopAroundResult getShopAroundResult(String xmls, String root) {
        // Uses fixed tag names instead of reflection: result and message go into the summary,
        // while food, shop and leisure elements each build one entry. Entries are appended to the
        // matching list when they close.
        ShopAroundResult sar = null;
        int event;
        Food food = null;
        Shop shop = null;
        Leisure leisure = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xmls));
            event = parser.getEventType();
            while ((event != XmlPullParser.END_DOCUMENT)) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        sar = new ShopAroundResult();
                        break;
                    case XmlPullParser.START_TAG:
                        String tagName = parser.getName();
                        try {
                            // nextText is used on every leaf tag; a failure, such as a leaf that
                            // has child elements, is absorbed and that tag is skipped.
                            if ("result".equals(tagName)) {
                                sar.result = parser.nextText();
                            } else if ("message".equals(tagName)) {
                                sar.message = parser.nextText();
                            } else if ("food".equals(tagName)) {
                                food = new Food();
                            } else if ("shop".equals(tagName)) {
                                shop = new Shop();
                            } else if ("leisure".equals(tagName)) {
                                leisure = new Leisure();
                            } else if ("pic".equals(tagName)) {
                                // The detail tags go to the first open entry in the order food,
                                // shop, leisure. For a shop nested inside an open food, pic,
                                // title, tel and address therefore land on the food.
                                if (food != null) {
                                    food.pic = parser.nextText();
                                } else if (shop != null) {
                                    shop.pic = parser.nextText();
                                } else if (leisure != null) {
                                    leisure.pic = parser.nextText();
                                }
                            } else if ("title".equals(tagName)) {
                                if (food != null) {
                                    food.title = parser.nextText();
                                } else if (shop != null) {
                                    shop.title = parser.nextText();
                                } else if (leisure != null) {
                                    leisure.title = parser.nextText();
                                }
                            } else if ("tel".equals(tagName)) {
                                if (food != null) {
                                    food.tel = parser.nextText();
                                } else if (shop != null) {
                                    shop.tel = parser.nextText();
                                } else if (leisure != null) {
                                    leisure.tel = parser.nextText();
                                }
                            } else if ("address".equals(tagName)) {
                                if (food != null) {
                                    food.address = parser.nextText();
                                } else if (shop != null) {
                                    shop.address = parser.nextText();
                                } else if (leisure != null) {
                                    leisure.address = parser.nextText();
                                }
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        String endName = parser.getName();
                        // Each closing tag adds the current object and clears it, so a leaf tag
                        // between entries finds no open object and is ignored.
                        if (sar != null) {
                            if ("food".equals(endName)) {
                                sar.foods.add(food);
                                food = null;
                            } else if ("shop".equals(endName)) {
                                sar.shops.add(shop);
                                shop = null;
                            } else if ("leisure".equals(endName)) {
                                sar.leisures.add(leisure);
                                leisure = null;
                            }
                        }
                        if (root.equals(endName)) {

                        }
                        break;
                }
                event = parser.next();
            }
        } catch (Exception e) {
            throw new SolviVoNetException(e.getMessage(), e);
        }
        // No match count is kept, so a document without any known tag returns an empty result
        // rather than null.
        return sar;
    }


}
