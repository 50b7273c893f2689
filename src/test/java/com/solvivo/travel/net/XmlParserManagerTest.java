/*
 * Feeds XmlParserManager hand-written XML strings and streams and checks how each entry point maps
 * tags to fields. getBean fills a bean from tags at any depth, and getBeanList builds one item per
 * named element. getQueryResult puts counters on the result and items in its list, and getQuery
 * fills a named bean element together with its child list. The empty and broken cases pin the
 * return values: null, an empty list, or a SolviVoNetException that carries the parse error.
 */
package com.solvivo.travel.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.solvivo.travel.base.SolviVoNetException;
import com.solvivo.travel.entity.CzDate;
import com.solvivo.travel.entity.HouseDetail;
import com.solvivo.travel.entity.HouseList;
import com.solvivo.travel.entity.Prompt;
import com.solvivo.travel.entity.Query;
import com.solvivo.travel.entity.QueryResult;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The XML shapes the screens read from the server: a bean, a list, a QueryResult (counters plus
 * items) and a Query (bean plus list), with the parser's failure branches.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XmlParserManagerTest {

	@Test
	public void beanTakesTagsAtAnyDepthAndSkipsUnknownOnes() throws Exception {
		// message and usericon sit inside data yet still fill Prompt, and nothere is ignored
		// rather than failing the parse.
		Prompt p = XmlParserManager.getBean("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<root><result>1</result><data><message>已保存</message><usericon>a.png</usericon></data>"
				+ "<nothere>x</nothere></root>", Prompt.class);
		assertEquals("1", p.result);
		assertEquals("已保存", p.message);
		assertEquals("a.png", p.usericon);

		// The InputStream overload reads UTF-8 bytes and gives the same mapping as the String one.
		Prompt fromStream = XmlParserManager.getBean(
				new ByteArrayInputStream("<root><result>0</result><message>失败</message></root>".getBytes("UTF-8")),
				Prompt.class);
		assertEquals("失败", fromStream.message);
	}

	@Test
	public void beanWithNoKnownTagIsNullAndBrokenXmlThrows() throws Exception {
		// No known tag means no bean at all: the result is null, not an empty Prompt.
		assertNull(XmlParserManager.getBean("<root><foo>1</foo></root>", Prompt.class));
		try {
			// The mismatched closing tag makes the parser fail, and the parser's error must come
			// back as the cause of a SolviVoNetException.
			XmlParserManager.getBean("<root><result>1</result></wrong>", Prompt.class);
			fail("broken xml must not parse");
		} catch (SolviVoNetException e) {
			assertTrue(e.getCause() != null);
		}
	}

	@Test
	public void listMakesOneItemPerRootElement() throws Exception {
		// The price between the two houseinfo elements belongs to no item, so the first item's
		// price stays null; only tags inside each element count.
		String xml = "<root><result>1</result><houseinfo><houseid>7</houseid><housetitle>小院</housetitle></houseinfo>"
				+ "<price>99</price><houseinfo><houseid>8</houseid><price>120</price></houseinfo></root>";
		ArrayList<HouseList> list = XmlParserManager.getBeanList(xml, "houseinfo", HouseList.class);
		assertEquals(2, list.size());
		assertEquals("小院", list.get(0).housetitle);
		assertNull(list.get(0).price);
		assertEquals("120", list.get(1).price);

		// A well-formed reply without the element gives an empty list, while an empty root read
		// from a stream gives null, so both empty forms occur.
		assertEquals(0, XmlParserManager.getBeanList("<root><result>1</result></root>", "houseinfo",
				HouseList.class).size());
		assertNull(XmlParserManager.getBeanList(new ByteArrayInputStream("<root/>".getBytes("UTF-8")),
				"houseinfo", HouseList.class));
	}

	@Test
	public void queryResultHoldsCountersAndItems() throws Exception {
		String xml = "<root><result>1</result><rowscount>25</rowscount>"
				+ "<houseinfo><houseid>7</houseid><message>inside</message></houseinfo></root>";
		QueryResult<HouseList> qr = XmlParserManager.getQueryResult(xml, "houseinfo", HouseList.class);
		assertEquals("1", qr.result);
		assertEquals("25", qr.rowscount);
		assertEquals(1, qr.getList().size());
		assertEquals("7", qr.getList().get(0).houseid);
		// a QueryResult field read inside an item goes to the result, not the item
		assertEquals("inside", qr.message);

		// With neither a known counter nor an item, the whole QueryResult is null.
		assertNull(XmlParserManager.getQueryResult("<root><x>1</x></root>", "houseinfo", HouseList.class));
	}

	@Test
	public void queryHoldsBeanAndList() throws Exception {
		// Only the housedetail element fills the bean, and each threedays inside it becomes one
		// CzDate; houseid is absent, so it stays null.
		String xml = "<root><housedetail><result>1</result><title>湖边小屋</title><dayprice>300</dayprice>"
				+ "<threedays><riqi>2024-05-01</riqi><state>1</state></threedays>"
				+ "<threedays><riqi>2024-05-02</riqi><state>0</state></threedays></housedetail></root>";
		Query<HouseDetail, CzDate> q = XmlParserManager.getQuery(xml, CzDate.class, "threedays", HouseDetail.class,
				"housedetail");
		assertEquals("湖边小屋", q.getBean().title);
		assertEquals("300", q.getBean().dayprice);
		assertEquals(2, q.getList().size());
		assertEquals("2024-05-02", q.getList().get(1).riqi);
		assertNull(q.getBean().houseid);

		// When the bean element is missing, getQuery returns null rather than an empty Query.
		Query<HouseDetail, CzDate> none = XmlParserManager.getQuery("<root><x>1</x></root>", CzDate.class,
				"threedays", HouseDetail.class, "housedetail");
		assertNull(none);
		try {
			// Broken nesting throws SolviVoNetException here too, even when root is named as the
			// bean element.
			XmlParserManager.getQuery("<root><threedays></wrong></root>", CzDate.class, "threedays", HouseDetail.class, "root");
			fail("broken xml must not parse");
		} catch (SolviVoNetException expected) {
		}
	}
}
