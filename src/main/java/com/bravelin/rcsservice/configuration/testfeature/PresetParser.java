/*
 * Looks up settings presets and test-to-preset mappings in two XML files bundled as app assets,
 * parsing the whole file with DOM on each lookup and using XPath with a bound variable for name
 * matches. getElementByPresetName keeps a single static cache entry holding the last requested
 * name and its element. getAttributeFromElement reads a setting from a preset element. If the
 * setting is missing there, it falls back to the "Default" preset, and then to the caller's
 * default. The static cache is shared by every caller of the class.
 */
package com.bravelin.rcsservice.configuration.testfeature;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.settings.ISettingsConstant;
import com.bravelin.rcsservice.log.SLogger;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class PresetParser {

  private static final String TAG = "[CONF][TEST]";
  /**
   * Single-entry cache; name and element are always written together at the end of a non-cached
   * lookup, and the element may be null after a failed lookup.
   */
  private static String cachedPresetName;
  private static Element cachedPresetElement;
  private static final String FILE_NAME_SETTINGS_PRESETS = "rcs_settings_presets.xml";
  private static final String FILE_NAME_PRESET_MAPPING = "cmw_test_preset_mapping.xml";

  /**
   * Collects the value attribute of every preset element anywhere in the document, in document
   * order. A preset without the attribute contributes an empty string. Any handled failure yields
   * an empty array, never null.
   */
  public static String[] getPresetTitles(Context context) {

    String[] nodeStrings;

    try (InputStream inputstream = context.getAssets().open(FILE_NAME_SETTINGS_PRESETS)) {


      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document doc = builder.parse(inputstream);
      NodeList nodes = doc.getElementsByTagName("preset");

      nodeStrings = new String[nodes.getLength()];
      for (int i = 0; i < nodes.getLength(); i++) {
        Element presetElement = (Element) nodes.item(i);
        nodeStrings[i] = presetElement.getAttribute("value");
      }
    } catch (NullPointerException e) {
      SLogger.err(TAG, -1, "Failed to read: " + FILE_NAME_SETTINGS_PRESETS);
      return new String[0];
    } catch (IOException e) {
      SLogger.err(TAG, -1, "IOException");
      return new String[0];
    } catch (ParserConfigurationException e) {
      SLogger.err(TAG, -1, "ParserConfigurationException");
      return new String[0];
    } catch (SAXException e) {
      SLogger.err(TAG, -1, "SAXException");
      return new String[0];
    }

    return nodeStrings;
  }

  /**
   * A cached null element is never reused, because the check requires a non-null element. A failed
   * lookup is therefore retried by re-reading the asset on the next call with the same name.
   */
  public static Element getElementByPresetName(Context context, String presetName) {

    Element presetEleNode = null;
    NodeList presetNodeList = null;

    // Reuse the cached element when the same preset is requested again
    if (cachedPresetElement != null && cachedPresetName.equals(presetName)) {
      presetEleNode = cachedPresetElement;
    } else {
      try (InputStream inputstream =
               context.getAssets().open(FILE_NAME_SETTINGS_PRESETS)) {


        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document doc = builder.parse(inputstream);

        XPath xPath = XPathFactory.newInstance().newXPath();
        // The preset name is bound as a variable so it cannot alter the expression
        xPath.setXPathVariableResolver(variableName -> String.valueOf(presetName));
        // Only preset elements directly under the root element can match, not nested ones.
        String expression =
            "/" + "rcs_settings_presets" + "/" + "preset[@value=$presetName]";

        presetNodeList = (NodeList) xPath
            .compile(expression).evaluate(doc, XPathConstants.NODESET);
        // Exactly one match is required; zero matches or a duplicated preset name both give null
        // and log the count.
        if (presetNodeList.getLength() == 1) {
          presetEleNode = (Element) presetNodeList.item(0);
        } else {
          SLogger.err(TAG, -1,
              FILE_NAME_SETTINGS_PRESETS + " parsing has " + presetNodeList.getLength()
                  + " results.");
        }
      } catch (Exception e) {
        SLogger.err(TAG, -1, FILE_NAME_SETTINGS_PRESETS + ": Exception", e);
      }
      // The cache is overwritten even when the lookup failed, replacing any earlier successful
      // entry.
      cachedPresetName = presetName;
      cachedPresetElement = presetEleNode;
    }

    return presetEleNode;
  }

  /**
   * Finds test elements whose value equals testName under any preset and returns the enclosing
   * preset's value. For example, with <preset value="A"><test value="T1"/></preset>, testName "T1"
   * returns "A". Returns null when nothing matches or reading fails.
   */
  public static String getPresetFromMapping(Context context, String testName) {
    SLogger.dbg(TAG, -1, "getPresetFromMapping, testName: " + testName);
    String presetName;
    try (InputStream inputstream = context.getAssets().open(FILE_NAME_PRESET_MAPPING)) {


      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document doc = builder.parse(inputstream);

      XPath xPath = XPathFactory.newInstance().newXPath();
      // The test name is bound as a variable so it cannot alter the expression
      xPath.setXPathVariableResolver(variableName -> String.valueOf(testName));
      String expression =
          "/" + "test_preset_mapping" + "/" + "preset" + "/" + "test[@value=$testName]";

      NodeList nl = (NodeList) xPath.compile(expression).evaluate(doc, XPathConstants.NODESET);
      // If several presets list the same test, the first one in document order wins.
      if (nl.getLength() > 0) {
        presetName = getPresetFromNodeList(nl);
      } else {
        presetName = null;
        SLogger.err(TAG, -1, FILE_NAME_PRESET_MAPPING + " parsing has " + nl.getLength()
            + " results.");
      }
    } catch (NullPointerException e) {
      presetName = null;
      SLogger.err(TAG, -1, "Could not read: " + FILE_NAME_PRESET_MAPPING);
    } catch (IOException e) {
      presetName = null;
      SLogger.err(TAG, -1, "IOException");
    } catch (ParserConfigurationException e) {
      presetName = null;

      SLogger.err(TAG, -1, "ParserConfigurationException");
    } catch (SAXException e) {
      presetName = null;
      SLogger.err(TAG, -1, "SAXException");
    } catch (XPathExpressionException e) {
      presetName = null;
      SLogger.err(TAG, -1, "XPathExpressionException");
    }

    return presetName;
  }

  private static String getPresetFromNodeList(NodeList list) {
    String result;
    if (list == null || list.getLength() == 0) {

      SLogger.err(TAG, -1, "There is no matching preset in " + FILE_NAME_PRESET_MAPPING);
      result = null;
    } else {
      // The parent of the first matching test node is its preset element.
      result = ((Element) list.item(0).getParentNode()).
          getAttribute("value");
    }

    return result;
  }

  public static String getAttributeFromElement(Context context, Element element,
                                               ISettingsConstant setting, String defaultValue) {
    // The setting's path is used as an XML tag name inside the preset element.
    return getAttributeFromElement(context, element, setting.getPath(), defaultValue);
  }

  private static String getAttributeFromElement(Context context, Element element,
                                                String path, String defaultValue) {
    String strValue;
    try {
      // getElementsByTagName searches all descendants, so a matching tag at any depth is found,
      // and the first one in document order is used. A tag present without a value attribute
      // returns an empty string, not the default.
      NodeList subNode = element.getElementsByTagName(path);
      if (subNode.getLength() == 0) {
        strValue = getValueFromDefaultPreset(context, path, defaultValue);
      } else {
        strValue = ((Element) subNode.item(0)).getAttribute("value");
      }
    } catch (Exception e) {
      SLogger.dbg(TAG, -1,
          "Error while reading " + "value attribute of " + path + ". Retrieving default value.");
      strValue = getValueFromDefaultPreset(context, path, defaultValue);
    }
    return strValue;
  }

  private static String getValueFromDefaultPreset(Context context, String path,
                                                  String defaultValue) {
    // This replaces the shared cache entry with "Default". A later getElementByPresetName call for
    // a different preset must then parse the asset again.
    Element defaultEle = getElementByPresetName(context, "Default");

    try {
      // If no Default preset was found, defaultEle is null and the resulting exception is caught
      // below, so defaultValue is returned.
      NodeList subNode = defaultEle.getElementsByTagName(path);
      if (subNode.getLength() == 0) {
        SLogger.dbg(TAG, -1,
            "No element with attribute name " + path + " found. Returning default value ("
                + defaultValue + ").");
      } else {
        return ((Element) subNode.item(0)).getAttribute("value");
      }
    } catch (Exception e) {
      SLogger.dbg(TAG, -1,
          "Error while reading " + "value attribute of " + path + ". Return default value ("
              + defaultValue + ").");
    }

    return defaultValue;
  }

}
