/*
 * Builds objects from XML with Android's pull parser and reflection: start-tag names are looked up
 * as public fields on the object being filled, and a match stores that element's text. Each parser
 * takes either an InputStream, read as UTF-8, or a String. The repName forms start a fresh object
 * at each opening repName tag. The list, QueryResult and HouseDetail forms also collect each
 * object when its repName element closes. Every parse method returns null when no tag name matched
 * a field, and wraps parse or reflection errors in SolviVoNetException after printing the stack
 * trace.
 */
package com.solvivo.util.common;

import android.util.Xml;

import com.solvivo.travel.base.SolviVoNetException;
import com.solvivo.util.entity.CzDate;
import com.solvivo.util.entity.HouseDetail;
import com.solvivo.util.entity.QueryResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * 解析返回数据的公共类文件
 *
 */
public class DataUtils {

	/**@ return 解析后得到的字符串
	 * @param is 数据流*/
	public static String getString(InputStream is) throws Exception {
		// The bytes are decoded as UTF-8 and read one line at a time.
		BufferedReader in = new BufferedReader(new InputStreamReader(is,"UTF-8"));
		StringBuffer s = new StringBuffer("");
		String str;
		try {
			// readLine drops line terminators and nothing adds them back, so the text "a\nb" comes
			// back as "ab".
			while ((str = in.readLine()) != null) {
				s.append(str);
			}
		} finally {
			// The caller's stream is closed here, whether reading succeeds or fails.
			is.close();
		}
		return s.toString();
	}
	
	/**@ return 解析后得到的类对象
	 * @param inputStream 数据流
	 * @param repName  解析xml数据中的顶层标签*/
	public static <T> T getBeanByPullXml(InputStream inputStream,String repName, Class<T> clazz) throws Exception {
		Object bean = null;
		// count tallies tag names that matched a public field, and it alone decides between
		// returning the bean and returning null.
		int count = 0;
		try {
			XmlPullParser xmlReader = Xml.newPullParser();
			xmlReader.setInput(inputStream, "UTF-8");
			int eventType = xmlReader.getEventType();
			String tagName;
			// 直到文档结束
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = xmlReader.getName();
					//没有遇到repName标签就不解析
					if (bean != null) {
						try {
							// getField finds only public fields, inherited ones included, and
							// throws NoSuchFieldException for any other name; the empty catch
							// below turns that into skipping the tag.
							Field field = bean.getClass().getField(tagName);
							if (field != null) {
								// count grows as soon as a name matches, even if both set calls
								// below then fail, for example when the field is not a String.
								count++;
								try {
									// nextText returns the element's text and leaves the parser on
									// its end tag; it throws when the element holds child
									// elements, and getText is tried in that case.
									field.set(bean, xmlReader.nextText());
								} catch(Exception e){
									field.set(bean, xmlReader.getText());
								}
							}
						} catch (Exception e) {
						}
					}
					
					// This runs after the field lookup, so an opening repName tag is matched only
					// against the previous bean. Each new repName start replaces bean, so the last
					// one filled is returned: for <list><r><a>1</a></r><r><a>2</a></r></list> with
					// repName "r", the result has a = "2".
					if(tagName.equals(repName)){
						bean = clazz.newInstance();
					}
					break;
				case XmlPullParser.START_DOCUMENT:
				case XmlPullParser.END_DOCUMENT:
					break;
				}
				eventType = xmlReader.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Parse and reflection failures, including a failing newInstance(), reach the caller
			// as SolviVoNetException.
			throw new SolviVoNetException(e.getMessage(), e);
		} finally {
			if (inputStream != null)
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		// In the example above count is 2, so the bean is returned; a document whose tags match no
		// field gives null even when repName was present.
		if (count == 0) {
			return null;
		} else {
			return (T) bean;
		}
	}
	
	/**@ return 解析后得到的类对象
	 * @param is 数据流*/
	public static <T> T getBeanByPullXml(InputStream is, Class<T> clazz) throws Exception {
		// Here the object is made at START_DOCUMENT instead of at a repName tag, so every start
		// tag, the root included, is matched against its fields.
		Object object = null;
		int count = 0;

		try {
			XmlPullParser xpp = Xml.newPullParser();
			xpp.setInput(is, "UTF-8");
			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT){
				switch (eventType) {
					case XmlPullParser.START_TAG:
						String xmlName = xpp.getName();
						if(object!= null){
							try {
								Field field = object.getClass().getField(xmlName);
								if (field != null) {
									count++;
									try {
										field.set(object, xpp.nextText());
									} catch (Exception e) {
										field.set(object, xpp.getText());
									}
								}
							}catch (Exception e){
							}
						}
						break;
					case XmlPullParser.START_DOCUMENT:
						// START_DOCUMENT is the parser's first event, so object exists before any
						// START_TAG arrives; a failing newInstance ends the parse with
						// SolviVoNetException.
						object = clazz.newInstance();
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		} finally {
			if (is != null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return count == 0 ? null : (T) object;
	}
	
	/**@ return 解析后得到的类对象
	 * @param xml 数据流
	 * @param repName  解析xml数据中的顶层标签*/
	public static <T> T getBeanByPullXml(String xml,String repName, Class<T> clazz) throws Exception {
		Object bean = null;
		int count = 0;
		try {
			XmlPullParser xmlReader = Xml.newPullParser();
			// Reading from a StringReader leaves decoding to the String, so no encoding is passed
			// and there is no stream to close.
			xmlReader.setInput(new StringReader(xml));
			
			int eventType = xmlReader.getEventType();
			String tagName;
			// 直到文档结束
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = xmlReader.getName();
					//没有遇到repName标签就不解析
					if (bean != null) {
						try {
							Field field = bean.getClass().getField(tagName);
							if (field != null) {
								count++;
								try {
									field.set(bean, xmlReader.nextText());
								} catch(Exception e){
									field.set(bean, xmlReader.getText());
								}
							}
						} catch (Exception e) {
						}
					}
					
					if(tagName.equals(repName)){
						bean = clazz.newInstance();
					}
					break;
				case XmlPullParser.START_DOCUMENT:
				case XmlPullParser.END_DOCUMENT:
					break;
				}
				eventType = xmlReader.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		}
		if (count == 0) {
			return null;
		} else {
			return (T) bean;
		}
	}
	
	/**@ return 解析后得到的类对象
	 * @param xml 数据流	*/
	public static <T> T getBeanByPullXml(String xml, Class<T> clazz) throws Exception {
		Object object = null;
		int count = 0;

		try {
			XmlPullParser xpp = Xml.newPullParser();
			// Same flow as the stream form without a repName: one object for the whole document,
			// created at START_DOCUMENT.
			xpp.setInput(new StringReader(xml));
			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT){
				switch (eventType) {
					case XmlPullParser.START_TAG:
						String xmlName = xpp.getName();
						if(object!= null){
							try {
								Field field = object.getClass().getField(xmlName);
								if (field != null) {
									count++;
									try {
										field.set(object, xpp.nextText());
									} catch (Exception e) {
										field.set(object, xpp.getText());
									}
								}
							}catch (Exception e){
							}
						}
						break;
					case XmlPullParser.START_DOCUMENT:
						object = clazz.newInstance();
				}
				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		}

		return count == 0 ? null : (T) object;
	}

	/**@ return 解析后的类对象集合
	 * @param is 数据流
	 * @param repName  解析xml数据中的顶层标签*/
	public static <T> ArrayList<T> getListByPullXml(InputStream is,String repName, Class<T> clazz) throws Exception {
		// list is created at START_DOCUMENT and holds one bean per closed repName element, in
		// document order.
		ArrayList<T> list = null;
		Object bean = null;
		int count = 0;
		try {
			XmlPullParser xmlReader = Xml.newPullParser();
			xmlReader.setInput(is, "UTF-8");
			int eventType = xmlReader.getEventType();
			String tagName;
			// 直到文档结束
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = xmlReader.getName();
					//没有遇到repName标签就不解析
					if (bean != null) {
						try {
							Field field = bean.getClass().getField(tagName);
							if (field != null) {
								count++;
								try {
									field.set(bean, xmlReader.nextText());
								} catch(Exception e){
									field.set(bean, xmlReader.getText());
								}
							}
						} catch (Exception e) {
						}
					}
					
					// A repName start always opens a fresh bean, and any bean not yet added is
					// dropped.
					if(tagName.equals(repName)){
						bean = clazz.newInstance();
					}
					break;
				case XmlPullParser.START_DOCUMENT:
					// Without this, the first closing repName tag would have no list to add to.
					list = new ArrayList<T>();
					break;
				case XmlPullParser.END_TAG:
					// The start tag is matched to repName case-sensitively, but the end tag
					// ignoring case. Clearing bean keeps tags between items from landing on the
					// finished one. For <list><r><a>1</a></r><r><a>2</a></r></list> with repName
					// "r", two beans come back, with a = "1" and a = "2".
					if(repName.equalsIgnoreCase(xmlReader.getName()) && bean != null){
						list.add((T) bean);
						bean = null;
					}
				// END_TAG falls through to this break, which ends the switch with no further
				// effect.
				case XmlPullParser.END_DOCUMENT:
					break;
				}
				eventType = xmlReader.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (count == 0) {
			return null;
		} else {
			return list;
		}
	}
	
	/**@ return 解析后的类对象集合
	 * @param xml 数据流
	 * @param repName  解析xml数据中的顶层标签*/
	public static <T> ArrayList<T> getListByPullXml(String xml,String repName, Class<T> clazz) throws Exception {
		// String form of the list parser; the parsing steps are the same and there is no stream to
		// close.
		ArrayList<T> list = null;
		Object bean = null;
		int count = 0;
		try {
			XmlPullParser xmlReader = Xml.newPullParser();
			xmlReader.setInput(new StringReader(xml));
			int eventType = xmlReader.getEventType();
			String tagName;
			// 直到文档结束
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = xmlReader.getName();
					//没有遇到repName标签就不解析
					if (bean != null) {
						try {
							Field field = bean.getClass().getField(tagName);
							if (field != null) {
								count++;
								try {
									field.set(bean, xmlReader.nextText());
								} catch(Exception e){
									field.set(bean, xmlReader.getText());
								}
							}
						} catch (Exception e) {
						}
					}
					
					if(tagName.equals(repName)){
						bean = clazz.newInstance();
					}
					break;
				case XmlPullParser.START_DOCUMENT:
					list = new ArrayList<T>();
					break;
				case XmlPullParser.END_TAG:
					if(repName.equalsIgnoreCase(xmlReader.getName()) && bean != null){
						list.add((T) bean);
						bean = null;
					}
				case XmlPullParser.END_DOCUMENT:
					break;
				}
				eventType = xmlReader.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		}
		if (count == 0) {
			return null;
		} else {
			return list;
		}
	}
    
	/**@ return 解析后得到的类对象
	 * @param xml 数据流
	 * @param repName  解析xml数据中的顶层标签*/
	public static <T> QueryResult<T> getQueryResultByPullXml(String xml,String repName, Class<T> clazz) throws Exception {
		// qr is created at START_DOCUMENT together with the list handed to setList, so it exists
		// before the first START_TAG.
		QueryResult<T> qr = null;
		ArrayList<T> list = null;
		Object bean = null;
		int count = 0;
		try {
			XmlPullParser xmlReader = Xml.newPullParser();
			xmlReader.setInput(new StringReader(xml));
			int eventType = xmlReader.getEventType();
			String tagName;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = xmlReader.getName();
					
					try {
						// Each start tag, inside or outside repName items, is first tried against
						// qr's public fields. There is no getText fallback here: if nextText
						// throws, the field stays unset, but count has already grown.
						Field field = qr.getClass().getField(tagName);
						if (field != null) {
							count++;
							field.set(qr, xmlReader.nextText());
						}
					} catch (Exception e) {
					}
					//没有遇到repName标签就不解析
					if (bean != null) {
						try {
							Field field = bean.getClass().getField(tagName);
							if (field != null) {
								count++;
								try {
									field.set(bean, xmlReader.nextText());
								} catch(Exception e){
									field.set(bean, xmlReader.getText());
								}
							}
						} catch (Exception e) {
						}
					}
					
					if(tagName.equals(repName)){
						bean = clazz.newInstance();
					}
					break;
				case XmlPullParser.START_DOCUMENT:
					qr = new QueryResult<T>();
					list = new ArrayList<T>();
					qr.setList(list);
					break;
				case XmlPullParser.END_TAG:
					if(repName.equalsIgnoreCase(xmlReader.getName()) && bean != null){
						// Finished beans go into the local list that was passed to qr.setList.
						list.add((T) bean);
						bean = null;
					}
				case XmlPullParser.END_DOCUMENT:
					break;
				}
				eventType = xmlReader.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		}
		if (count == 0) {
			return null;
		} else {
			return qr;
		}
	}
	
	/**@ return 解析后得到的类对象
	 * @param is 数据流
	 * @param repName  解析xml数据中的顶层标签*/
	public static <T> QueryResult<T> getQueryResultByPullXml(InputStream is,String repName, Class<T> clazz) throws Exception {
		// Same steps as the String form, with the stream decoded as UTF-8; this form does not
		// close the stream, so the caller keeps that duty.
		QueryResult<T> qr = null;
		ArrayList<T> list = null;
		Object bean = null;
		int count = 0;
		try {
			XmlPullParser xmlReader = Xml.newPullParser();
			xmlReader.setInput(is, "UTF-8");
			int eventType = xmlReader.getEventType();
			String tagName;
			// 直到文档结束
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = xmlReader.getName();
					
					try {
						Field field = qr.getClass().getField(tagName);
						if (field != null) {
							count++;
							field.set(qr, xmlReader.nextText());
						}
					} catch (Exception e) {
					}
					//没有遇到repName标签就不解析
					if (bean != null) {
						try {
							Field field = bean.getClass().getField(tagName);
							if (field != null) {
								count++;
								try {
									field.set(bean, xmlReader.nextText());
								} catch(Exception e){
									field.set(bean, xmlReader.getText());
								}
							}
						} catch (Exception e) {
						}
					}
					
					if(tagName.equals(repName)){
						bean = clazz.newInstance();
					}
					break;
				case XmlPullParser.START_DOCUMENT:
					qr = new QueryResult<T>();
					list = new ArrayList<T>();
					qr.setList(list);
					break;
				case XmlPullParser.END_TAG:
					if(repName.equalsIgnoreCase(xmlReader.getName()) && bean != null){
						list.add((T) bean);
						bean = null;
					}
				case XmlPullParser.END_DOCUMENT:
					break;
				}
				eventType = xmlReader.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		}
		if (count == 0) {
			return null;
		} else {
			return qr;
		}
	}

	/**@ return 解析后的HouseDetail集合
	 * @param is 数据流
	 * @param repName  解析xml数据中的顶层标签*/
	public static HouseDetail getHouseDetailByPullXml(InputStream is,String repName) throws Exception {
		// A fixed-type copy of getQueryResultByPullXml: HouseDetail takes the top-level fields,
		// and each repName element becomes a CzDate made with new rather than by reflection.
		HouseDetail qr = null;
		ArrayList<CzDate> list = null;
		CzDate bean = null;
		int count = 0;
		try {
			XmlPullParser xmlReader = Xml.newPullParser();
			xmlReader.setInput(is, "UTF-8");
			int eventType = xmlReader.getEventType();
			String tagName;
			// 直到文档结束
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = xmlReader.getName();
					
					try {
						// qr is set at START_DOCUMENT, which comes before any START_TAG, so this
						// lookup runs on the HouseDetail.
						Field field = qr.getClass().getField(tagName);
						if (field != null) {
							count++;
							field.set(qr, xmlReader.nextText());
						}
					} catch (Exception e) {
					}
					//没有遇到repName标签就不解析
					if (bean != null) {
						try {
							Field field = bean.getClass().getField(tagName);
							if (field != null) {
								count++;
								try {
									field.set(bean, xmlReader.nextText());
								} catch(Exception e){
									field.set(bean, xmlReader.getText());
								}
							}
						} catch (Exception e) {
						}
					}
					
					if(tagName.equals(repName)){
						bean = new CzDate();
					}
					break;
				case XmlPullParser.START_DOCUMENT:
					qr = new HouseDetail();
					list = new ArrayList<CzDate>();
					qr.setList(list);
					break;
				case XmlPullParser.END_TAG:
					if(repName.equalsIgnoreCase(xmlReader.getName()) && bean != null){
						list.add(bean);
						bean = null;
					}
				case XmlPullParser.END_DOCUMENT:
					break;
				}
				eventType = xmlReader.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		} finally {
			// The stream is closed whether parsing succeeds or throws.
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (count == 0) {
			return null;
		} else {
			return qr;
		}
	}
	/**@ return 解析后的HouseDetail集合
	 * @param xml 数据流
	 * @param repName  解析xml数据中的顶层标签*/
	public static HouseDetail getHouseDetailByPullXml(String xml,String repName) throws Exception {
		// String form of the HouseDetail parser, with the same event handling and no stream to
		// close.
		HouseDetail qr = null;
		ArrayList<CzDate> list = null;
		CzDate bean = null;
		int count = 0;
		try {
			XmlPullParser xmlReader = Xml.newPullParser();
			xmlReader.setInput(new StringReader(xml));
			int eventType = xmlReader.getEventType();
			String tagName;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = xmlReader.getName();
					
					try {
						Field field = qr.getClass().getField(tagName);
						if (field != null) {
							count++;
							field.set(qr, xmlReader.nextText());
						}
					} catch (Exception e) {
					}
					//没有遇到repName标签就不解析
					if (bean != null) {
						try {
							Field field = bean.getClass().getField(tagName);
							if (field != null) {
								count++;
								try {
									field.set(bean, xmlReader.nextText());
								} catch(Exception e){
									field.set(bean, xmlReader.getText());
								}
							}
						} catch (Exception e) {
						}
					}
					
					if(tagName.equals(repName)){
						bean = new CzDate();
					}
					break;
				case XmlPullParser.START_DOCUMENT:
					qr = new HouseDetail();
					list = new ArrayList<CzDate>();
					qr.setList(list);
					break;
				case XmlPullParser.END_TAG:
					if(repName.equalsIgnoreCase(xmlReader.getName()) && bean != null){
						list.add(bean);
						bean = null;
					}
				case XmlPullParser.END_DOCUMENT:
					break;
				}
				eventType = xmlReader.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SolviVoNetException(e.getMessage(), e);
		}
		if (count == 0) {
			return null;
		} else {
			return qr;
		}
	}
}
