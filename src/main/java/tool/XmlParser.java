/*
 * Wraps one SAX XMLReader, built in the constructor with external general and parameter entities
 * turned off, and runs a caller's handler over an input source. Every failure, in construction or
 * parsing, is only printed, so callers learn results solely through their handler's state.
 */
package tool;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

// xml解析器工具类
public class XmlParser
{
    public SAXParserFactory saxParserFactory = null;

    public XMLReader xmlReader = null;

    // 创建xml解析器
    public XmlParser()
    {
        try
        {
            // 获得 sax 解析器的工厂实例
            saxParserFactory = SAXParserFactory.newInstance();

            // 创建 xml 解析器
            xmlReader = saxParserFactory.newSAXParser().getXMLReader();

            // 关闭外部实体解析
            try
            {
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void parseXml(DefaultHandler defaultHandler, InputSource inputSource)
    {
        // A null source returns at once without touching the reader.
        if (inputSource == null)
            return;

        // The handler is set on each call, so sequential parses can reuse the reader with
        // different handlers.
        try
        {
            // 将我们自定义的 handler 设置为默认的 handler
            xmlReader.setContentHandler(defaultHandler);

            // 解析xml格式文件
            xmlReader.parse(inputSource);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
