/*
 * Resolves placeholder expressions in view texts and tags, and moves values between Android views,
 * tag strings and data maps. A view's String tag is a newline-separated list of "key=value" lines,
 * while a Map tag marks a data-bound container. checkViewTextTags walks a view tree: it rewrites
 * texts that hold "${" or "$[[" through checkSpecValue, then runs tag commands such as initval and
 * visible_when. checkSpecValueEx is the central substitution pipeline: fixed tokens first, then
 * the map-backed "${NAME[key]}" families in a fixed order, and last the "$[[...]]" expressions
 * evaluated by CtExprHelper. The other methods read and write view values as strings, find views
 * by name through id resources, save and restore expression templates inside tags, and apply
 * URL-style commands to views, maps or shared preferences.
 */
package com.weltaria.common.ct;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.weltaria.common.UserApp;
import com.weltaria.common.net.NetUserApp;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.utils.AppRuntimeException;
import com.weltaria.common.utils.HanziToPinyin;
import com.weltaria.common.utils.TypeCasts;
import com.weltaria.common.utils.TypeUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Unchecked casts of the maps and lists taken from tags and data maps are accepted for the whole
 * class.
 */
@SuppressWarnings("unchecked")
public class CtEnvHelper {

	/**
	 * Fallback key prefix: when a name is absent from a data map, "DataBand_" plus the name is
	 * tried instead, both for plain keys and for each segment of a dotted path.
	 */
	public static final String CHILD_DATABAND_NAME_PREFIX = "DataBand_";
	/**
	 * Prefix of a sibling map entry that holds a list of VALUE/TEXT rows. GetMapPropertyValue
	 * reads it only when the placeholder prefix is "${DROPDOWNVALUE[".
	 */
	public static final String DROP_DOWN_SQL_HEADER = "DROPDOWNSQL_";

	/**
	 * Listeners that execViewTagInitCmd attaches to views. edtEvt goes to text views whose tag has
	 * edit_target_view, and clickEvt goes to views whose tag contains "://".
	 */
	public static class CtEnvViewEvents {
		TextView.OnEditorActionListener edtEvt;
		View.OnClickListener clickEvt;
	}

	/**
	 * Pre-order walk over the view tree. Each view first has its own text resolved, then its
	 * String tag commands run, and then its children are visited with the same data map. A null
	 * view ends that branch quietly.
	 */
	public static void checkViewTextTags(Activity activity, View uiEntry, CtEnvViewEvents ctEvents,
                                         Object cvHelper, Map<String, Object> curDataMap) {
		if (uiEntry == null) {
			return;
		}

		// Text placeholders are resolved before tag commands, so a value written by initval
		// replaces the resolved text rather than feeding it.
		checkViewText(activity, uiEntry, cvHelper, curDataMap);

		// Only String tags carry commands. A view with a Map tag skips this step, but its children
		// are still visited below.
		if (uiEntry.getTag() != null && (uiEntry.getTag() instanceof String)) {
			execViewTagInitCmd(activity, uiEntry, ctEvents, cvHelper, curDataMap);
		}

		if (uiEntry instanceof ViewGroup) {

			ViewGroup viewGrp = (ViewGroup) uiEntry;

			// Every child resolves against the same curDataMap and cvHelper, so nested views
			// cannot switch data maps during this walk.
			int childCount = viewGrp.getChildCount();

			for (int idx = 0; idx < childCount; idx++) {
				checkViewTextTags(activity, viewGrp.getChildAt(idx), ctEvents, cvHelper, curDataMap);
			}
		}

	}

	/**
	 * Runs the recognized tag commands in a fixed order. Every lookup uses the tag object captured
	 * at the start, so replacing the tag through inittagval does not change which commands run in
	 * this call. ctEvents must be non-null when the tag has edit_target_view or contains "://".
	 */
	public static void execViewTagInitCmd(Activity activity, View uiEntry, CtEnvViewEvents ctEvents,
                                          Object cvHelper, Map<String, Object> curDataMap) {
		Object tag = uiEntry.getTag();

		if (!(tag instanceof String)) {
			return;
		}

		String tagText = (String) tag;

		if (TextUtils.isEmpty(tagText)) {
			return;
		}

		// initval: the value is resolved and then written as the view's value through
		// setCtViewValue. A check box, for example, is checked by "1", and a TextView gets the
		// text itself.
		String initvalue = getTagItemValue(tag, "initval");
		if (initvalue != null && initvalue.length() > 0) {
			initvalue = checkSpecValue(activity, initvalue, cvHelper, curDataMap);
			setCtViewValue(activity, uiEntry, null, initvalue, cvHelper, curDataMap);
		}

		// inittagval: the whole tag is replaced by the resolved value. After this the view keeps
		// only that string as its tag, while the remaining commands still come from the original
		// text.
		initvalue = getTagItemValue(tag, "inittagval");
		if (initvalue != null && initvalue.length() > 0) {
			initvalue = checkSpecValue(activity, initvalue, cvHelper, curDataMap);

			if (uiEntry != null) {
				uiEntry.setTag(initvalue);
			}
		}

		// visible_when: trimExprVal removes the "$[[...]]" wrapper first, so checkSpecValue only
		// substitutes placeholders inside it and leaves evaluation to evalExpr. For example,
		// "$[[${MAP[AGE]}>17]]" with AGE=20 becomes "20>17" before evalExpr sees it. Any result
		// other than true gives GONE, which also frees the layout space.
		initvalue = getTagItemValue(tag, "visible_when");
		if (initvalue != null && initvalue.length() > 0) {
			initvalue = checkSpecValue(activity, trimExprVal(initvalue), cvHelper, curDataMap);

			if (CtExprHelper.evalExpr(initvalue) == true) {
				uiEntry.setVisibility(View.VISIBLE);
			} else {
				uiEntry.setVisibility(View.GONE);
			}
		}

		// enable_when follows the same steps as visible_when and toggles setEnabled.
		initvalue = getTagItemValue(tag, "enable_when");
		if (initvalue != null && initvalue.length() > 0) {
			initvalue = checkSpecValue(activity, trimExprVal(initvalue), cvHelper, curDataMap);

			if (CtExprHelper.evalExpr(initvalue) == true) {
				uiEntry.setEnabled(true);
			} else {
				uiEntry.setEnabled(false);
			}
		}

		// selected_when follows the same steps and toggles setSelected.
		initvalue = getTagItemValue(tag, "selected_when");
		if (initvalue != null && initvalue.length() > 0) {
			initvalue = checkSpecValue(activity, trimExprVal(initvalue), cvHelper, curDataMap);

			if (CtExprHelper.evalExpr(initvalue) == true) {
				uiEntry.setSelected(true);
			} else {
				uiEntry.setSelected(false);
			}
		}

		// Only the exact resolved value "1" requests focus. Any other value leaves focus as it is;
		// nothing is cleared.
		initvalue = getTagItemValue(tag, "request_focus");
		if (initvalue != null && initvalue.length() > 0) {
			initvalue = checkSpecValue(activity, initvalue, cvHelper, curDataMap);

			if ("1".equals(initvalue)) {
				uiEntry.requestFocus();
			}
		}

		// The resolved URL can become empty when its placeholders resolve to nothing, so the inner
		// length check skips loading in that case.
		initvalue = getTagItemValue(tag, "imgurl");
		if (initvalue != null && initvalue.length() > 0) {
			initvalue = checkSpecValue(activity, initvalue, cvHelper, curDataMap);

			if (initvalue.length() > 0) {
				CtImageHelper.loadImageUrlToView(activity, uiEntry, initvalue);
			}
		}

		// Only a non-empty value matters here; the value itself is never read. EditText is a
		// TextView, so it gets the listener too.
		initvalue = getTagItemValue(tag, "edit_target_view");
		if (initvalue != null && initvalue.length() > 0) {
			if (uiEntry instanceof TextView) {
				((TextView) uiEntry).setOnEditorActionListener(ctEvents.edtEvt);
			}
		}

		// The test runs on the whole original tag text. A tag that mentions imgurl on any line
		// never gets the click listener, even if another line holds a "://" command.
		if (tagText.indexOf("://") >= 0 && tagText.indexOf("imgurl") < 0) // a tag holding a command URL makes the view clickable
		{
			uiEntry.setOnClickListener(ctEvents.clickEvt);
		}

	}

	/**
	 * Strips the expression wrapper from a "$[[...]]" value.
	 */
	public static String trimExprVal(String exprVal) {
		// For example, "$[[a>1]]" becomes "a>1".
		if (exprVal.startsWith("$[[") && exprVal.endsWith("]]")) {
			// Offset 3 drops "$[[" and length minus 2 drops "]]". For example, "$[[]]" gives the
			// empty string, while "$[[x]" fails the endsWith test and comes back unchanged.
			return exprVal.substring(3, exprVal.length() - 2);
		}

		return exprVal;
	}

	/**
	 * Returns the rest of the first line that starts with "key=", or null if there is none.
	 * Matching is case-sensitive and an earlier duplicate line wins. For example, tag "a=1\nb=x=y"
	 * and key "b" pad to "\na=1\nb=x=y\n"; the match is at index 4, the substring from 4+2+1=7 is
	 * "x=y\n", and cutting at the newline gives "x=y". A line "key=" with nothing after it yields
	 * "", not null.
	 */
	public static String getTagItemValue(Object tag, String key) {
		if (tag == null) {
			return null;
		}

		if (!(tag instanceof String)) {
			return null;
		}

		String tagText = (String) tag;

		if (tagText == null || key == null || key.length() == 0) {
			return null;
		}

		// Padding both ends with newlines lets the first and last lines match the same "\nkey="
		// pattern as the middle ones.
		tagText = "\n" + tagText + "\n";

		int itemPos = tagText.indexOf("\n" + key + "=");

		if (itemPos == -1) {
			return null;
		}

		// itemPos points at the leading newline, so skipping 2 plus the key length passes over
		// that newline, the key and the '=' sign.
		String itemVal = tagText.substring(itemPos + 2 + key.length());

		int endPos = itemVal.indexOf("\n");

		if (endPos == -1) {
			return itemVal;
		}

		return itemVal.substring(0, endPos);
	}

	/**
	 * Sets a "key=value" line inside the String tag of a view, replacing an existing entry with the same key.
	 * 
	 * @param uiEntry
	 * @param key
	 * @param value
	 */
	public static void setTagItemValue(View uiEntry, String key, String value) {
		if (key == null) {
			return;
		}

		// A non-String tag, such as a data Map, is never overwritten; the call throws instead. A
		// null tag is treated as empty.
		if (uiEntry.getTag() != null && !(uiEntry.getTag() instanceof String)) {
			throw new AppRuntimeException("View Tag is in use");
		}

		String tagText = (String) uiEntry.getTag();

		if (tagText == null) {
			tagText = "";
		}

		// The temporary leading newline lets the first line match "\nkey=". It is removed again
		// before the tag is set.
		tagText = "\n" + tagText;

		key = "\n" + key + "=";

		String retTag;

		// Only the first matching line is replaced; later duplicates of the key stay as they were.
		int itemPos = tagText.indexOf(key);

		if (itemPos >= 0) {
			// The search starts after "key=", so endPos is the newline that ends this line, or -1
			// when this is the last line.
			int endPos = tagText.indexOf('\n', itemPos + key.length());

			if (endPos > 0) {
				// Example: tag "a=1\nb=2\nc=3", key b, value 9. The padded text "\na=1\nb=2\nc=3"
				// matches at 4 with endPos 8, which gives "\na=1\nb=9\nc=3" and, after stripping,
				// "a=1\nb=9\nc=3". The value must not contain a newline, or the text after it
				// reads as a separate tag line.
				retTag = tagText.substring(0, itemPos) + key + value + tagText.substring(endPos);
			} else {
				retTag = tagText.substring(0, itemPos) + key + value;
			}
		} else {
			// For a null or empty tag the result keeps one leading newline: key x and value v give
			// "\nx=v", which getTagItemValue still finds. A null value is written as the text
			// "null" by string concatenation.
			retTag = tagText + key + value;
		}

		if (retTag.startsWith("\n")) {
			retTag = retTag.substring(1);
		}

		uiEntry.setTag(retTag);
	}

	/**
	 * Resolves placeholders in a view's displayed text in place, and only when the text holds "${"
	 * or "$[[". checkTagFormatSpecValue also applies the tag's date_format and number_format.
	 * ToggleButton, CheckBox, RadioButton and CheckedTextView must be tested before Button and
	 * TextView, because all of them subclass TextView and would otherwise take the plain text
	 * branch.
	 */
	@TargetApi(24)
	public static void checkViewText(Activity activity, View uiEntry, Object cvHelper, Map<String, Object> curDataMap) {
		if (uiEntry instanceof EditText) {
			EditText editText = (EditText) uiEntry;

			String viewText = editText.getText().toString();

			if (hasExprVal(viewText)) {
				editText.setText(checkTagFormatSpecValue(activity, uiEntry, viewText, cvHelper, curDataMap));
			}
		} else if (uiEntry instanceof ToggleButton) {
			ToggleButton toggleButton = (ToggleButton) uiEntry;
			String onText;
			String offText;

			// The on and off texts are resolved independently, so one can hold placeholders while
			// the other stays literal.
			onText = toggleButton.getTextOn().toString();
			if (hasExprVal(onText)) {
				toggleButton.setTextOn(checkTagFormatSpecValue(activity, uiEntry, onText, cvHelper, curDataMap));
			}

			offText = toggleButton.getTextOff().toString();
			if (hasExprVal(offText)) {
				toggleButton.setTextOff(checkTagFormatSpecValue(activity, uiEntry, offText, cvHelper, curDataMap));
			}
		} else if (uiEntry instanceof CheckBox) {
			CheckBox checkBox = (CheckBox) uiEntry;

			String viewText = checkBox.getText().toString();

			if (hasExprVal(viewText)) {
				checkBox.setText(checkTagFormatSpecValue(activity, uiEntry, viewText, cvHelper, curDataMap));
			}
		} else if (uiEntry instanceof RadioButton) {
			RadioButton radioBtn = (RadioButton) uiEntry;

			String viewText = radioBtn.getText().toString();

			if (hasExprVal(viewText)) {
				radioBtn.setText(checkTagFormatSpecValue(activity, uiEntry, viewText, cvHelper, curDataMap));
			}
		} else if (uiEntry instanceof CheckedTextView) {
			CheckedTextView txtView = (CheckedTextView) uiEntry;

			String viewText = txtView.getText().toString();

			if (hasExprVal(viewText)) {
				txtView.setText(checkTagFormatSpecValue(activity, uiEntry, viewText, cvHelper, curDataMap));
			}
		} else if (uiEntry instanceof Button) {
			Button btn = (Button) uiEntry;

			String viewText = btn.getText().toString();

			if (hasExprVal(viewText)) {
				btn.setText(checkTagFormatSpecValue(activity, uiEntry, viewText, cvHelper, curDataMap));
			}
		} else if (uiEntry instanceof TextView) {
			TextView txtView = (TextView) uiEntry;

			String viewText = txtView.getText().toString();

			if (hasExprVal(viewText)) {
				viewText = checkTagFormatSpecValue(activity, uiEntry, viewText, cvHelper, curDataMap);

				// HTML rendering applies only in the plain TextView branch, and only when the
				// resolved text as a whole is wrapped in "<html>...</html>".
				if (checkHtmlText(viewText)) {
					// Html.fromHtml(String) is deprecated from API 24, so the overload with
					// FROM_HTML_MODE_LEGACY is used there; @TargetApi(24) keeps lint from flagging
					// that call.
					if (Build.VERSION.SDK_INT < 24) {
						txtView.setText(Html.fromHtml(viewText));
					} else {
						txtView.setText(Html.fromHtml(viewText,Html.FROM_HTML_MODE_LEGACY));
					}
				} else {
					txtView.setText(viewText);
				}

			}
		}

	}

	/**
	 * This is the gate for all substitution here. Text without "${" or "$[[" goes through every
	 * resolver unchanged, and null or empty text counts as having no expression.
	 */
	public static boolean hasExprVal(String viewText) {
		if (viewText == null) {
			return false;
		}

		if (viewText.length() == 0) {
			return false;
		}

		if ((viewText.indexOf("${") >= 0) || (viewText.indexOf("$[[") >= 0)) {
			return true;
		}

		return false;
	}

	/**
	 * Converts the value with TypeUtil.ObjectToString, resolves placeholders and tag formatting,
	 * and writes the result with setUiViewVal. An item_value line is refreshed only when the tag
	 * already has one; a view without that line never gains it here.
	 */
	public static void setCtViewValue(Activity activity, View uiEntry, String colName, Object colValue,
                                      Object cvHelper, Map<String, Object> curDataMap) {
		String txtValue = TypeUtil.ObjectToString(colValue);

		setUiViewVal(uiEntry, checkTagFormatSpecValue(activity, uiEntry, txtValue, cvHelper, curDataMap));

		if (uiEntry.getTag() != null && getTagItemValue(uiEntry.getTag(), "item_value") != null) {
			setTagItemValue(uiEntry, "item_value",
					checkTagFormatSpecValue(activity, uiEntry, TypeUtil.ObjectToString(colValue), cvHelper, curDataMap));
		}
	}

	/**
	 * Turns a string into each widget kind's state, mirroring getCtViewValue. A null value becomes
	 * "" first. A ToggleButton is checked by "1" or "true" in any case, but CheckBox and
	 * RadioButton only by "1". Spinner takes the value as a selection index.
	 */
	@TargetApi(24)
	public static void setUiViewVal(View uiEntry, String txtValue) {
		if (txtValue == null) {
			txtValue = "";
		}

		if (uiEntry instanceof EditText) {
			((EditText) uiEntry).setText(txtValue);
		} else if (uiEntry instanceof ToggleButton) {
			((ToggleButton) uiEntry).setChecked("1".equals(txtValue) || "true".equalsIgnoreCase(txtValue));
		} else if (uiEntry instanceof CheckBox) {
			((CheckBox) uiEntry).setChecked("1".equals(txtValue));
		} else if (uiEntry instanceof RadioGroup) {
			// The value is a zero-based child index. "2" checks the third child if it is a
			// RadioButton, and RadioGroup then unchecks its siblings. A negative index clears the
			// group, and an index past the end or a non-RadioButton child leaves it unchanged.
			int findPos = TypeUtil.ObjectToInt(txtValue);

			if (findPos < 0) {
				((RadioGroup) uiEntry).clearCheck();
			} else {
				ViewGroup viewGrp = (ViewGroup) uiEntry;

				if (findPos < viewGrp.getChildCount()) {
					View childView = viewGrp.getChildAt(findPos);

					if (childView instanceof RadioButton) {
						((RadioButton) childView).setChecked(true);
					}
				}
			}
		} else if (uiEntry instanceof RadioButton) {
			((RadioButton) uiEntry).setChecked("1".equals(txtValue));
		} else if (uiEntry instanceof CheckedTextView) {
			((CheckedTextView) uiEntry).setText(txtValue);
		} else if (uiEntry instanceof Spinner) {
			((Spinner) uiEntry).setSelection(TypeUtil.ObjectToInt(txtValue));
		} else if (uiEntry instanceof ImageView) {
			// An ImageView is selected by "1" and deselected by "" or "0". Any other value leaves
			// its selected state as it was.
			if ("1".equals(txtValue)) {
				((ImageView) uiEntry).setSelected(true);
			} else if (txtValue == null || txtValue.length() == 0 || "0".equals(txtValue)) {
				((ImageView) uiEntry).setSelected(false);
			}
		} else if (uiEntry instanceof Button) {
			((Button) uiEntry).setText(txtValue);
		} else if (uiEntry instanceof TextView) {
			if (checkHtmlText(txtValue)) {
				if (Build.VERSION.SDK_INT < 24) {
					((TextView) uiEntry).setText(Html.fromHtml(txtValue));
				} else {
					((TextView) uiEntry).setText(Html.fromHtml(txtValue,Html.FROM_HTML_MODE_LEGACY));
				}
			} else {
				((TextView) uiEntry).setText(txtValue);
			}
		}
	}

	/**
	 * Reads a view's value as a string in the form setUiViewVal accepts. Toggles, check boxes and
	 * radio buttons give "1" or "0", a RadioGroup gives the checked child index or "-1", a Spinner
	 * gives its selected position, and text views give their text. Unlike setUiViewVal, which
	 * writes a CheckedTextView's text, this returns that text only while it is checked and ""
	 * otherwise.
	 */
	public static String getCtViewValue(Activity activity, View uiEntry) {
		if (uiEntry == null) {
			return "";
		}

		if (uiEntry instanceof EditText) {
			return ((EditText) uiEntry).getText().toString();
		} else if (uiEntry instanceof ToggleButton) {
			if (((ToggleButton) uiEntry).isChecked()) {
				return "1";
			} else {
				return "0";
			}
		} else if (uiEntry instanceof CheckBox) {
			if (((CheckBox) uiEntry).isChecked()) {
				return "1";
			} else {
				return "0";
			}
		} else if (uiEntry instanceof RadioGroup) {
			// The index counts all children, not just radio buttons. For example, [TextView,
			// checked RadioButton] yields "1", the first checked one wins, and no checked child
			// yields "-1".
			int findPos = -1;

			ViewGroup viewGrp = (ViewGroup) uiEntry;

			int childCount = viewGrp.getChildCount();

			for (int idx = 0; idx < childCount; idx++) {
				View childView = viewGrp.getChildAt(idx);

				if (childView instanceof RadioButton) {
					if (((RadioButton) childView).isChecked()) {
						findPos = idx;
						break;
					}
				}
			}

			return Integer.toString(findPos);
		} else if (uiEntry instanceof RadioButton) {
			if (((RadioButton) uiEntry).isChecked()) {
				return "1";
			} else {
				return "0";
			}
		} else if (uiEntry instanceof CheckedTextView) {
			if (((CheckedTextView) uiEntry).isChecked()) {
				return ((CheckedTextView) uiEntry).getText().toString();
			} else {
				return "";
			}
		} else if (uiEntry instanceof Spinner) {
			return TypeUtil.ObjectToString(((Spinner) uiEntry).getSelectedItemPosition());
		} else if (uiEntry instanceof Button) {
			return ((Button) uiEntry).getText().toString();
		} else if (uiEntry instanceof TextView) {
			return ((TextView) uiEntry).getText().toString();
		} else {
			// Views outside these kinds, including the ImageView whose selection setUiViewVal
			// sets, are read through the item_value line of a String tag, or as "" without one.
			Object tag = uiEntry.getTag();

			if (tag instanceof String) {
				String viewValue = getTagItemValue(tag, "item_value");

				if (viewValue != null) {
					return viewValue;
				}
			}

			return "";
		}
	}

	/**
	 * Applies the date_format and number_format lines of the view's String tag to a value. Null or
	 * empty values, and views without a non-empty String tag, are returned as they are. The date
	 * step runs first, so when both lines exist the number step sees the already formatted date
	 * text.
	 */
	public static String formatTagValue(String colValue, View uiEntry) {
		if (uiEntry == null) {
			return colValue;
		}

		if (colValue == null || colValue.length() == 0) {
			return colValue;
		}

		Object tag = uiEntry.getTag();

		if (!(tag instanceof String)) {
			return colValue;
		}

		String tagText = (String) tag;

		if (TextUtils.isEmpty(tagText)) {
			return colValue;
		}

		String dateFormat = getTagItemValue(tag, "date_format");
		if (dateFormat != null && dateFormat.length() > 0) {
			Date dtVal = TypeUtil.DateTimeConverter.StrToDateTime(colValue);

			if (colValue != null) {
				colValue = TypeUtil.formatDate(dtVal, dateFormat);
			}
		}

		String numberFormat = getTagItemValue(tag, "number_format");

		if (numberFormat != null && numberFormat.length() > 0) {
			double dblVal = TypeUtil.ObjectToDouble(colValue);

			// Locale.ENGLISH keeps '.' as the decimal separator whatever the device locale. For
			// example, number_format=%.2f turns a value that TypeUtil.ObjectToDouble reads as
			// 3.14159 into "3.14". The format must accept a double; "%d" makes String.format throw
			// IllegalFormatConversionException.
			colValue = String.format(Locale.ENGLISH, numberFormat, dblVal);
		}

		return colValue;
	}

	/**
	 * Returns the Map tag of the nearest view, starting with the view itself and then its parents,
	 * that carries one. It returns null once a parent is not a View, such as the view root.
	 */
	public static Map<String, Object> getDataMapOfView(View childView) {
		View uiEntry = childView;

		while (uiEntry != null) {
			if (uiEntry.getTag() != null && uiEntry.getTag() instanceof Map<?, ?>) {
				return TypeCasts.CastToMap_SO(uiEntry.getTag());
			}

			ViewParent parentObj = uiEntry.getParent();

			if (parentObj instanceof View) {
				uiEntry = (View) parentObj;
			} else {
				return null;
			}
		}

		return null;
	}

	/**
	 * Replaces every literal occurrence of keyStr; String.replace uses no regex. When
	 * encodePercent is set, a replacement containing '%' is URL-encoded first, and others are
	 * inserted as they are. A null replacement makes String.replace throw, which is caught, so the
	 * input comes back with the placeholder still in place.
	 */
	public static String replaceStr(String inValue, String keyStr, String replStr, boolean encodePercent) {
		if (inValue == null) {
			return null;
		}

		if (inValue.indexOf(keyStr) >= 0) {
			try {
				if (encodePercent) // values containing '%' are URL-encoded
				{
					if (replStr != null && replStr.indexOf('%') >= 0) {
						replStr = NetUtil.urlEncode(replStr);
					}
				}

				inValue = inValue.replace(keyStr, replStr);
			} catch (Throwable err) {
				err.printStackTrace();
				return inValue;
			}
		}

		return inValue;
	}

	/**
	 * Normally returns curMap.get(propName). With prefix "${DROPDOWNVALUE[" (any case) and a list
	 * under DROPDOWNSQL_ plus the name, a stored value that matches a row's VALUE (or its TEXT
	 * when the row has no VALUE) is returned as is. Otherwise the first row's value comes back.
	 * For example, rows [{VALUE:1},{VALUE:2}] turn a stored "2" into "2", while "9", "" or null
	 * give 1. An empty list gives null.
	 */
	private static Object GetMapPropertyValue(Map<?, ?> curMap, String propName, String prefixMark) {
		if (curMap == null) {
			return null;
		}

		Object resultObj = curMap.get(propName);

		if ("${DROPDOWNVALUE[".equalsIgnoreCase(prefixMark)) {
			Object sqlObj = curMap.get(DROP_DOWN_SQL_HEADER + propName);

			if (sqlObj instanceof List<?>) {
				resultObj = null;

				List<Map<String, Object>> sqlList = TypeCasts.CastToList_SO(sqlObj);

				if (sqlList != null && sqlList.size() > 0) {
					Map<String, Object> itemMap = sqlList.get(0);

					if (itemMap.containsKey("VALUE")) {
						resultObj = itemMap.get("VALUE");
					} else {
						resultObj = itemMap.get("TEXT");
					}
				}

				Object srcVal = curMap.get(propName);

				if (srcVal != null && !"".equals(srcVal)) {
					if (sqlList != null && sqlList.size() > 0) {
						for (Map<String, Object> mapItem : sqlList) {
							String colValue;

							if (mapItem.containsKey("VALUE")) {
								colValue = TypeUtil.ObjectToString(mapItem.get("VALUE"));
							} else {
								colValue = (String) mapItem.get("TEXT");
							}

							if (colValue != null && colValue.equals(srcVal.toString())) {
								return srcVal;
							}
						}
					}
				} else {
					return resultObj;
				}
			}
		}

		return resultObj;
	}

	/**
	 * Resolves a dotted path through nested maps and lists. It returns RESULT_MAP (the map that
	 * holds the last segment) or RESULT_LIST (a list reached at the end), together with
	 * RESULT_KEY. For example, {ORDER:{LINES:[r1,r2]}} with "ORDER.LINES.ITEMS[2].QTY" descends
	 * through ORDER, then LINES, then r2, and returns RESULT_MAP=r2 with RESULT_KEY="QTY".
	 * "ORDER.LINES.COUNT" returns RESULT_LIST=LINES with RESULT_KEY "COUNT". A segment that is
	 * neither map nor list gives null.
	 */
	public static Map<String, Object> GetMapPropertyInfo(Map<String, Object> inMap, String inProperty) {
		if (inMap == null) {
			return null;
		}

		if (inProperty == null || "".equals(inProperty)) {
			return null;
		}

		String subKeyStr = inProperty;

		List<Object> listObject = null;

		// Splitting stops once the remaining path exists as a literal key with a non-null value in
		// the current map. A key that contains dots is therefore read whole, and a leading dot
		// also stops splitting.
		while (subKeyStr.indexOf('.') > 0 && (inMap == null || inMap.get(subKeyStr) == null)) {
			int idx = subKeyStr.indexOf('.');

			String curKeyStr = subKeyStr.substring(0, idx);

			subKeyStr = subKeyStr.substring(idx + 1);

			Object fldVal = null;

			if (inMap != null) {
				fldVal = inMap.get(curKeyStr);

				// The DataBand_ fallback applies only when the key is missing entirely, not when
				// it is present with a null value.
				if (fldVal == null && !inMap.containsKey(curKeyStr)) {
					if (inMap.containsKey(CHILD_DATABAND_NAME_PREFIX + curKeyStr)) {
						fldVal = inMap.get(CHILD_DATABAND_NAME_PREFIX + curKeyStr);
					}
				}

				if (fldVal instanceof Map<?, ?>) {
					inMap = TypeCasts.CastToMap_SO(fldVal);

					listObject = null;
				} else if (fldVal instanceof List<?>) {
					listObject = (List<Object>) fldVal;

					inMap = null;
				} else {
					return null;
				}
			} else if (listObject != null) {
				fldVal = null;

				// list items are addressed as ITEMS[n], 1-based
				if (curKeyStr.indexOf("ITEMS[") == 0 && curKeyStr.lastIndexOf(']') == curKeyStr.length() - 1) {
					// The index is 1-based. "ITEMS[1]" is the first row, and an index outside
					// 1..size leaves fldVal null, so the lookup returns null.
					int rowIdx = TypeUtil.ObjectToInt(curKeyStr.substring(6, curKeyStr.length() - 1));

					if (rowIdx >= 1 && rowIdx <= listObject.size()) {
						fldVal = listObject.get(rowIdx - 1);
					}
				}

				if (fldVal instanceof Map<?, ?>) {
					inMap = TypeCasts.CastToMap_SO(fldVal);

					listObject = null;
				} else if (fldVal instanceof List<?>) {
					listObject = (List<Object>) fldVal;

					inMap = null;
				} else {
					return null;
				}
			} else {
				return null;
			}

		}

		Map<String, Object> resultMap = new HashMap<String, Object>();

		if (listObject != null)
		{
			resultMap.put("RESULT_LIST", listObject);

			resultMap.put("RESULT_KEY", subKeyStr);
		} else if (inMap != null) {
			resultMap.put("RESULT_MAP", inMap);

			// RESULT_KEY takes the DataBand_ prefix only when the bare key is missing and the
			// prefixed key exists.
			if (!inMap.containsKey(subKeyStr)) {
				if (inMap.containsKey(CHILD_DATABAND_NAME_PREFIX + subKeyStr)) {
					resultMap.put("RESULT_KEY", CHILD_DATABAND_NAME_PREFIX + subKeyStr);
				} else {
					resultMap.put("RESULT_KEY", subKeyStr);
				}
			} else {
				resultMap.put("RESULT_KEY", subKeyStr);
			}
		} else {
			return null;
		}

		return resultMap;
	}

	/**
	 * Works in two modes chosen by tailExpr. With any tail other than "]}" (the "${"/"}" call),
	 * every map key is tried as the literal "${key}": Strings as they are, null as "", Dates as
	 * "yyyy-MM-dd HH:mm:ss", and others through toString; for example, {LEVEL:3} turns "${LEVEL}"
	 * into "3". With "]}", placeholders are scanned left to right, resolved by key or dotted path
	 * and substituted, and any that remain are removed by a pattern afterwards.
	 */
	public static String checkRepMapValue(String srcValue, Map<String, Object> curDataMap, String headExpr,
                                          String tailExpr, boolean encodePercent) {
		if (srcValue == null || "".equals(srcValue)) {
			return srcValue;
		}

		if (curDataMap == null) {
			return srcValue;
		}

		if (srcValue.indexOf(headExpr) < 0) {
			return srcValue;
		}

		if (!(srcValue.indexOf(headExpr) >= 0 && "]}".equals(tailExpr))) {
			// plain placeholders: replace every key of the map
			if (srcValue.indexOf(headExpr) < 0) {
				return srcValue;
			}

			for (String keyName : curDataMap.keySet()) {
				Object keyVal = curDataMap.get(keyName);
				String keyValue;

				if (keyVal instanceof String) {
					keyValue = (String) keyVal;
				} else if (keyVal == null) {
					keyValue = "";
				} else if (keyVal instanceof Date) {
					keyValue = TypeUtil.formatDate((Date) keyVal, "yyyy-MM-dd HH:mm:ss");
				} else {
					keyValue = keyVal.toString();
				}

				srcValue = replaceStr(srcValue, headExpr + keyName + tailExpr, keyValue, encodePercent);
			}
		} else {
			int varStart = srcValue.indexOf(headExpr);

			// Each pass searches again from the start of the string, so text inserted by one
			// substitution is scanned again on the next pass.
			while (varStart != -1) {
				varStart = srcValue.indexOf(headExpr);

				if (varStart == -1) {
					break;
				}

				int varEnd = srcValue.indexOf(tailExpr, varStart);

				// A head with no "]}" after it stops the scan and leaves the rest of the text
				// untouched.
				if (varEnd <= varStart) {
					break;
				}

				String colName = srcValue.substring(varStart + headExpr.length(), varEnd);

				Object colValue = null;

				// For PARAM, a name that is missing from the map and lacks the PARAM_ prefix gets
				// it. ${PARAM[ID]} then reads PARAM_ID when ID itself is absent.
				if (headExpr.equals("${PARAM[")) {
					if (!curDataMap.containsKey(colName) && !colName.startsWith("PARAM_")) {
						colName = "PARAM_" + colName;
					}
				}

				// simple key without a property path
				if (colName.indexOf('.') == -1) {
					// Lookup order is the exact name, then the upper-case name, then the DataBand_
					// name. For example, "name" missing with "NAME" present reads NAME.
					if (!curDataMap.containsKey(colName) && curDataMap.containsKey(colName.toUpperCase())) {
						colName = colName.toUpperCase();
					} else if (!curDataMap.containsKey(colName)
							&& curDataMap.containsKey(CHILD_DATABAND_NAME_PREFIX + colName)) {
						colName = CHILD_DATABAND_NAME_PREFIX + colName;
					}

					colValue = GetMapPropertyValue(curDataMap, colName, headExpr);

					// Null and list values both become "", since a list has no plain text form
					// here.
					if (colValue == null)
					{
						colValue = "";
					} else if (colValue instanceof List<?>) {
						colValue = "";
					} else {
						colValue = TypeUtil.ObjectToString(colValue);
					}
				} else {
					// dotted property path
					Map<String, Object> fldInfo = GetMapPropertyInfo(curDataMap, colName);

					if (fldInfo != null) {
						String getFieldName = (String) fldInfo.get("RESULT_KEY");

						List<Map<String, Object>> listData = (List<Map<String, Object>>) fldInfo.get("RESULT_LIST");
						Map<String, Object> subMap = (Map<String, Object>) fldInfo.get("RESULT_MAP");

						if (listData != null) {
							// A path that ends at a list gives the row count for "COUNT" in any
							// case. Any other field joins that field from each row that has it
							// with commas: rows [{QTY:2},{},{QTY:5}] with "LINES.QTY" give "2,5".
							if (!"COUNT".equalsIgnoreCase(getFieldName)) {
								colValue = "";

								for (Map<String, Object> mapItem : TypeCasts.CastToList_SO(listData)) {
									if (mapItem.containsKey(getFieldName)) {
										if (((String) colValue).length() > 0) {
											colValue = (String) colValue + ",";
										}

										colValue = (String) colValue + TypeUtil.ObjectToString(mapItem.get(getFieldName));
									}
								}
							} else {
								colValue = Integer.toString(listData.size());
							}
						} else if (subMap != null) {
							colValue = GetMapPropertyValue(subMap, getFieldName, headExpr);

							if (colValue == null)
							{
								colValue = "";
							} else if (colValue instanceof List<?>) {
								colValue = "";
							} else {
								colValue = TypeUtil.ObjectToString(colValue);
							}
						}
					}
				}

				if (colValue == null)
				{
					colValue = "";
				}

				if (encodePercent) {
					if (((String) colValue).indexOf('%') >= 0)
					{
						colValue = NetUtil.urlEncode((String) colValue);
					}
				}

				// Skipping 2 characters past varEnd drops "]}". That length holds because this
				// branch runs only with that tail.
				srcValue = srcValue.substring(0, varStart) + ((String) colValue) + srcValue.substring(varEnd + 2);
			}
		}

		if (srcValue.indexOf(headExpr) >= 0 && "]}".equals(tailExpr)) {
			// remove placeholders that could not be resolved
			try {
				Pattern pattern = Pattern.compile(Pattern.quote(headExpr) + "([\\w|\\u4e00-\\u9fa5]+)" + Pattern.quote(tailExpr),
						Pattern.CASE_INSENSITIVE);

				srcValue = pattern.matcher(srcValue).replaceAll("");

			} catch (Throwable err) {
				err.printStackTrace();
			}
		}

		return srcValue;
	}

	/**
	 * Object form of the bracket mode. It resolves only the first placeholder and returns its raw
	 * value without text around it, URL encoding or string conversion: "a${MAP[X]}b" yields X's
	 * value itself. It returns null for empty input, a null map, a missing head or a missing tail.
	 */
	public static Object checkRepMapObjValue(String srcValue, Map<String, Object> curDataMap, String headExpr,
                                             String tailExpr) {
		if (srcValue == null || "".equals(srcValue)) {
			return null;
		}

		if (curDataMap == null) {
			return null;
		}

		if (srcValue.indexOf(headExpr) < 0) {
			return null;
		}

		if (srcValue.indexOf(headExpr) >= 0 && "]}".equals(tailExpr)) {
			int varStart = srcValue.indexOf(headExpr);

			int varEnd = srcValue.indexOf(tailExpr, varStart);

			if (varEnd <= varStart) {
				return null;
			}

			String colName = srcValue.substring(varStart + headExpr.length(), varEnd);

			Object colValue = null;

			if (headExpr.equals("${PARAM[")) {
				if (!curDataMap.containsKey(colName) && !colName.startsWith("PARAM_")) {
					colName = "PARAM_" + colName;
				}
			}

			// simple key without a property path
			if (colName.indexOf('.') == -1) {
				if (!curDataMap.containsKey(colName) && curDataMap.containsKey(colName.toUpperCase())) {
					colName = colName.toUpperCase();
				} else if (!curDataMap.containsKey(colName)
						&& curDataMap.containsKey(CHILD_DATABAND_NAME_PREFIX + colName)) {
					colName = CHILD_DATABAND_NAME_PREFIX + colName;
				}

				colValue = GetMapPropertyValue(curDataMap, colName, headExpr);
			} else {
				// dotted property path
				Map<String, Object> fldInfo = GetMapPropertyInfo(curDataMap, colName);

				if (fldInfo != null) {
					String getFieldName = (String) fldInfo.get("RESULT_KEY");

					List<Map<String, Object>> listData = (List<Map<String, Object>>) fldInfo.get("RESULT_LIST");
					Map<String, Object> subMap = (Map<String, Object>) fldInfo.get("RESULT_MAP");

					if (listData != null) {
						if (!"COUNT".equalsIgnoreCase(getFieldName)) {
							colValue = listData;
						} else {
							// COUNT comes back as a String, while other list paths return the list
							// object.
							colValue = Integer.toString(listData.size());
						}
					} else if (subMap != null) {
						colValue = GetMapPropertyValue(subMap, getFieldName, headExpr);
					}
				}
			}

			return colValue;

		}

		return null;
	}

	/**
	 * Same scan as the bracket mode of checkRepMapValue, but each name is read with
	 * NetUserApp.curApp().getSharePrefParamValue, which falls back to "". Only the "]}" tail is
	 * processed; any other tail returns the input unchanged.
	 */
	public static String checkRepSharePrefValue(Context activity, String srcValue, String headExpr, String tailExpr,
                                                boolean encodePercent) {
		if (srcValue == null || "".equals(srcValue)) {
			return srcValue;
		}

		if (srcValue.indexOf(headExpr) < 0) {
			return srcValue;
		}

		if (!(srcValue.indexOf(headExpr) >= 0 && "]}".equals(tailExpr))) {
			return srcValue;
		}

		int varStart = srcValue.indexOf(headExpr);

		while (varStart != -1) {
			varStart = srcValue.indexOf(headExpr);

			if (varStart == -1) {
				break;
			}

			int varEnd = srcValue.indexOf(tailExpr, varStart);

			if (varEnd <= varStart) {
				break;
			}

			String colName = srcValue.substring(varStart + headExpr.length(), varEnd);

			String colValue = NetUserApp.curApp().getSharePrefParamValue(colName, "");

			if (encodePercent) {
				if (colValue.indexOf('%') >= 0)
				{
					colValue = NetUtil.urlEncode(colValue);
				}
			}

			srcValue = srcValue.substring(0, varStart) + colValue + srcValue.substring(varEnd + 2);
		}

		if (srcValue.indexOf(headExpr) >= 0 && "]}".equals(tailExpr)) {
			// remove placeholders that could not be resolved
			try {
				Pattern pattern = Pattern.compile(Pattern.quote(headExpr) + "([\\w|\\u4e00-\\u9fa5]+)" + Pattern.quote(tailExpr),
						Pattern.CASE_INSENSITIVE);

				srcValue = pattern.matcher(srcValue).replaceAll("");

			} catch (Throwable err) {
				err.printStackTrace();
			}
		}

		return srcValue;
	}

	/**
	 * Same scan, with each name resolved through CtUrlHelper.getAndroidResourceString and
	 * substituted in place of the placeholder.
	 */
	public static String checkRepResStrValue(Context activity, String srcValue, String headExpr, String tailExpr,
                                             boolean encodePercent) {
		if (srcValue == null || "".equals(srcValue)) {
			return srcValue;
		}

		if (srcValue.indexOf(headExpr) < 0) {
			return srcValue;
		}

		if (!(srcValue.indexOf(headExpr) >= 0 && "]}".equals(tailExpr))) {
			return srcValue;
		}

		int varStart = srcValue.indexOf(headExpr);

		while (varStart != -1) {
			varStart = srcValue.indexOf(headExpr);

			if (varStart == -1) {
				break;
			}

			int varEnd = srcValue.indexOf(tailExpr, varStart);

			if (varEnd <= varStart) {
				break;
			}

			String colName = srcValue.substring(varStart + headExpr.length(), varEnd);

			String colValue = CtUrlHelper.getAndroidResourceString(activity, colName);

			if (encodePercent) {
				if (colValue.indexOf('%') >= 0)
				{
					colValue = NetUtil.urlEncode(colValue);
				}
			}

			srcValue = srcValue.substring(0, varStart) + colValue + srcValue.substring(varEnd + 2);
		}

		if (srcValue.indexOf(headExpr) >= 0 && "]}".equals(tailExpr)) {
			// remove placeholders that could not be resolved
			try {
				Pattern pattern = Pattern.compile(Pattern.quote(headExpr) + "([\\w|\\u4e00-\\u9fa5]+)" + Pattern.quote(tailExpr),
						Pattern.CASE_INSENSITIVE);

				srcValue = pattern.matcher(srcValue).replaceAll("");

			} catch (Throwable err) {
				err.printStackTrace();
			}
		}

		return srcValue;
	}

	/**
	 * Same scan, with each name resolved to a view by findViewOfCtName and read with
	 * getCtViewValue. A name with no matching view becomes "".
	 */
	public static String checkRepViewValue(Activity activity, String srcValue, String headExpr, String tailExpr,
                                           boolean encodePercent) {
		if (srcValue == null || "".equals(srcValue)) {
			return srcValue;
		}

		if (srcValue.indexOf(headExpr) < 0) {
			return srcValue;
		}

		if (!(srcValue.indexOf(headExpr) >= 0 && "]}".equals(tailExpr))) {
			return srcValue;
		}

		int varStart = srcValue.indexOf(headExpr);

		while (varStart != -1) {
			varStart = srcValue.indexOf(headExpr);

			if (varStart == -1) {
				break;
			}

			int varEnd = srcValue.indexOf(tailExpr, varStart);

			if (varEnd <= varStart) {
				break;
			}

			String colName = srcValue.substring(varStart + headExpr.length(), varEnd);

			View uiEntry = findViewOfCtName(activity, colName);

			String colValue = null;

			if (uiEntry != null) {
				colValue = getCtViewValue(activity, uiEntry);
			}

			if (colValue == null)
			{
				colValue = "";
			}

			if (encodePercent) {
				if (colValue.indexOf('%') >= 0)
				{
					colValue = NetUtil.urlEncode(colValue);
				}
			}

			srcValue = srcValue.substring(0, varStart) + colValue + srcValue.substring(varEnd + 2);
		}

		if (srcValue.indexOf(headExpr) >= 0 && "]}".equals(tailExpr)) {
			// remove placeholders that could not be resolved
			try {
				Pattern pattern = Pattern.compile(Pattern.quote(headExpr) + "([\\w|\\u4e00-\\u9fa5]+)" + Pattern.quote(tailExpr),
						Pattern.CASE_INSENSITIVE);

				srcValue = pattern.matcher(srcValue).replaceAll("");

			} catch (Throwable err) {
				err.printStackTrace();
			}
		}

		return srcValue;
	}

	/**
	 * Passes the name through HanziToPinyin.getPinYin, then looks up the id resource with that
	 * name and, failing that, the one with a "ct_field_" prefix. Each id is searched across the
	 * whole activity, and the first view found is returned, or null.
	 */
	public static View findViewOfCtName(Activity activity, String ctName) {
		String cellViewName = HanziToPinyin.getPinYin(ctName);

		int specViewId = CtUrlHelper.getAndroidResourceIdOfURL("res://id/" + cellViewName);

		if (specViewId > 0) {
			View uiEntry = activity.findViewById(specViewId);

			if (uiEntry != null) {
				return uiEntry;
			}
		}

		specViewId = CtUrlHelper.getAndroidResourceIdOfURL("res://id/" + "ct_field_" + cellViewName);
		if (specViewId > 0) {
			View uiEntry = activity.findViewById(specViewId);
			if (uiEntry != null) {
				return uiEntry;
			}
		}

		return null;
	}

	/**
	 * Narrows the search to the nearest Map-tagged container at or above parentView, or to
	 * parentView itself when there is none. Unlike findViewOfCtName, the ct_field_ id is tried
	 * only when the plain id resource does not exist, not when it exists but matches no view here.
	 */
	public static View findSubviewOfCtName(View parentView, String ctName) {
		View childView = parentView;

		while (childView != null) {
			if (childView.getTag() != null && childView.getTag() instanceof Map<?, ?>) {
				parentView = childView;
				break;
			}

			ViewParent parentObj = childView.getParent();
			if (parentObj instanceof View) {
				childView = (View) parentObj;
			} else {
				break;
			}
		}

		String cellViewName = HanziToPinyin.getPinYin(ctName);

		int specViewId = CtUrlHelper.getAndroidResourceIdOfURL("res://id/" + cellViewName);

		if (specViewId <= 0) {
			specViewId = CtUrlHelper.getAndroidResourceIdOfURL("res://id/" + "ct_field_" + cellViewName);
		}

		if (specViewId > 0) {
			View uiEntry = parentView.findViewById(specViewId);

			if (uiEntry != null) {
				return uiEntry;
			}
		}

		return null;
	}

	/**
	 * Looks in the caller's container first and then anywhere in the activity. A null name returns
	 * null at once.
	 */
	public static View findActSubviewOfCtName(Activity activity, View parentView, String ctName) {
		View view = null;

		if (ctName == null) {
			return view;
		}

		if (parentView != null) {
			view = findSubviewOfCtName(parentView, ctName);
		}

		if (view == null) {
			view = findViewOfCtName(activity, ctName);
		}

		return view;
	}

	/**
	 * Shows or hides the views named ctName around parentView, including the rows of enclosing list views.
	 * @param activity
	 * @param parentView
	 * @param ctName
	 * @param showId		1 shows the views, anything else hides them
	 */
	public static void ShowOrHideViewById(Activity activity, View parentView, String ctName, int showId) {
		// The first lookup covers the scope of parentView and then the whole activity.
		View foundView = findActSubviewOfCtName(activity, parentView, ctName);

		if (foundView != null) {
			if (showId == 1) {
				foundView.setVisibility(View.VISIBLE);
			} else {
				foundView.setVisibility(View.GONE);
			}
		}

		// Walks up the ancestors and searches again from each one, so the named view is toggled in
		// every enclosing container. When an ancestor is a ListView, each attached row is
		// searched, so the same named view in each visible row is toggled. Rows not currently
		// attached are not reached.
		View childView = parentView;

		while (childView != null) {
			ViewParent parentObj = childView.getParent();

			if (parentObj == null) {
				break;
			}

			if (parentObj instanceof ListView) {
				parentView = (View) parentObj;

				ListView listView = (ListView) parentObj;

				for (int idx = 0; idx < listView.getChildCount(); idx++) {
					if (listView.getChildAt(idx) != null) {
						foundView = findActSubviewOfCtName(activity, listView.getChildAt(idx), ctName);

						if (foundView != null) {
							if (showId == 1) {
								foundView.setVisibility(View.VISIBLE);
							} else {
								foundView.setVisibility(View.GONE);
							}
						}
					}
				}

				// Restarting from the ListView skips the per-ancestor search for the ListView
				// itself; the walk then continues above it.
				childView = parentView;
				continue;
			} else if (parentObj instanceof View) {
				childView = (View) parentObj;
			} else {
				break;
			}

			foundView = findActSubviewOfCtName(activity, childView, ctName);

			if (foundView != null) {
				if (showId == 1) {
					foundView.setVisibility(View.VISIBLE);
				} else {
					foundView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Climbs from parentView, searching subtrees with View.findViewWithTag, which compares tags
	 * with equals. tagValue must therefore equal a view's whole tag text. A ListView ancestor is
	 * searched first as a whole and then row by row, and the first match found is returned, or
	 * null.
	 */
	public static View findViewByTag(View parentView, String tagValue) {
		View retView = null;

		View findView = parentView;

		while (findView != null) {
			if (findView.getTag() != null && findView.getTag() instanceof Map<?, ?>) {
				retView = findView.findViewWithTag(tagValue);

				if (retView != null) {
					return retView;
				}
			}

			ViewParent parentObj = findView.getParent();

			if (parentObj == null) {
				break;
			}

			if (parentObj instanceof ListView) {
				parentView = (View) parentObj;

				ListView listView = (ListView) parentObj;

				retView = listView.findViewWithTag(tagValue);

				if (retView == null) {
					for (int idx = 0; idx < listView.getChildCount(); idx++) {
						if (listView.getChildAt(idx) != null) {
							retView = listView.getChildAt(idx).findViewWithTag(tagValue);

							if (retView != null) {
								break;
							}
						}
					}
				}

				if (retView != null) {
					return retView;
				}

				findView = parentView;
			} else if (parentObj instanceof View) {
				findView = (View) parentObj;

				retView = findView.findViewWithTag(tagValue);

				if (retView != null) {
					return retView;
				}
			} else {
				break;
			}
		}

		return retView;
	}

	/**
	 * Resolves placeholders first and then applies the view's tag formatting. Without a view, only
	 * placeholders are resolved.
	 */
	public static String checkTagFormatSpecValue(Context activity, View uiEntry, String srcValue, Object cvHelper,
                                                 Map<String, Object> curDataMap) {
		srcValue = checkSpecValue(activity, srcValue, cvHelper, curDataMap);

		if (uiEntry != null) {
			srcValue = formatTagValue(srcValue, uiEntry);
		}

		return srcValue;
	}

	/**
	 * Repeatedly replaces the first "$[[...]]" with CtExprHelper.calExpr of its inner text. For
	 * example, "Total $[[1+2]] items" splits into "Total ", "1+2" and " items", and the result
	 * joins the head, calExpr("1+2") and the rest. With encodePercent, an inner text containing
	 * '%' is URL-decoded first, and every result is URL-encoded.
	 */
	public static String checkRepExprValue(String srcValue, boolean encodePercent) {
		if (srcValue == null || "".equals(srcValue)) {
			return srcValue;
		}

		if (srcValue.indexOf("$[[") < 0) {
			return srcValue;
		}

		boolean repFinish = false;

		while (!repFinish) {
			String headPartVal = "";
			String retPartVal = "";
			String restPartVal = "";
			int startIdx = srcValue.indexOf("$[[");
			if (startIdx < 0) {
				repFinish = true;
			} else {
				headPartVal = srcValue.substring(0, startIdx);

				// The first "]]" after "$[[" ends the expression, so an inner "]]" cuts it short.
				// An unclosed "$[[" stops the loop and leaves the text as it is.
				int endIdx = srcValue.indexOf("]]", startIdx);

				if (endIdx < 0) {
					repFinish = true;
				} else {
					retPartVal = srcValue.substring(startIdx + 3, endIdx);
					restPartVal = srcValue.substring(endIdx + 2);

					if (encodePercent) {
						if (retPartVal.indexOf('%') >= 0) {
							retPartVal = NetUtil.urlDecode(retPartVal);
						}
					}

					retPartVal = CtExprHelper.calExpr(retPartVal);

					if (encodePercent) {
						retPartVal = NetUtil.urlEncode(retPartVal);
					} else {
						// turn encoded full-width commas back into plain commas
						retPartVal = retPartVal.replace("^EF^BC^8C", ",");
						retPartVal = retPartVal.replaceAll("%EF%BC%8C", ",");
					}

					srcValue = headPartVal + retPartVal + restPartVal;
				}
			}
		}

		return srcValue;
	}

	/**
	 * Applies every "idvalue" parameter, then every "idtag" parameter. Each value is split at its
	 * first ':' into a view name and a value, and entries with an empty name or no ':' are
	 * skipped. Each loop ends only when getUrlParamValue returns null, so it relies on
	 * removeOneUrlParam dropping the parameter just read.
	 */
	public static void execSetViewCmd(Activity activity, View uiEntry, String cmdText, Object cvHelper,
                                      Map<String, Object> curDataMap, CtEnvViewEvents ctEvents) {
		String colValue = null;

		while (true) {
			// each idvalue parameter has the form name:value
			colValue = CtUrlHelper.getUrlParamValue(cmdText, "idvalue");

			if (colValue == null) {
				break;
			}

			int assignPos = colValue.indexOf(':');

			if (assignPos > 0) {
				String colName = colValue.substring(0, assignPos);
				String newVal = colValue.substring(assignPos + 1);

				View findView = findActSubviewOfCtName(activity, uiEntry, colName);
				
				if (findView != null) {
					// The literal text "0x0D,0x0A" in a value becomes a newline. setCtViewValue
					// then resolves any placeholders in the value.
					newVal = newVal.replaceAll("0x0D,0x0A", "\n");
					setCtViewValue(activity, findView, colName, newVal, cvHelper, curDataMap);
				}
			}

			cmdText = CtUrlHelper.removeOneUrlParam(cmdText, "idvalue");
		}

		while (true) {
			// each idtag parameter has the form name:tag
			colValue = CtUrlHelper.getUrlParamValue(cmdText, "idtag");

			if (colValue == null) {
				break;
			}

			int assignPos = colValue.indexOf(':');

			if (assignPos > 0) {
				String colName = colValue.substring(0, assignPos);
				String newVal = colValue.substring(assignPos + 1);

				View findView = findActSubviewOfCtName(activity, uiEntry, colName);

				if (findView != null) {
					// The new tag is set unresolved. execViewTagInitCmd then resolves and runs its
					// commands at once.
					findView.setTag(newVal);

					execViewTagInitCmd(activity, findView, ctEvents, cvHelper, curDataMap);
				}
			}

			cmdText = CtUrlHelper.removeOneUrlParam(cmdText, "idtag");
		}
	}

	/**
	 * Copies each "idvalue" pair into targetMap under its name. getObjValue chooses between raw
	 * objects from checkSpecObjValue and fully resolved strings from checkSpecValue. A null
	 * targetMap returns before any parameter is read.
	 */
	public static void execSetMapCmd(Activity activity, View parentView, String cmdText, Object refObj, Map<String, Object> curDataMap, Map<String, Object> targetMap, boolean getObjValue) {
		if (targetMap == null) {
			return;
		}

		String colValue = null;

		while (true) {
			colValue = CtUrlHelper.getUrlParamValue(cmdText, "idvalue");

			if (colValue == null) {
				break;
			}

			int assignPos = colValue.indexOf(':');

			if (assignPos > 0) {
				String colName = colValue.substring(0, assignPos);
				String newValue = colValue.substring(assignPos + 1);

				if (!getObjValue) {
					targetMap.put(colName, checkSpecValue(activity, newValue, refObj, curDataMap));
				} else {
					// checkSpecObjValue gives null for values with markers but no GPARAM, PARAM,
					// MAIN or MAP placeholder, so "${DATE}" stores null here. Plain text is stored
					// as it is.
					targetMap.put(colName, checkSpecObjValue(activity, newValue, refObj, curDataMap));

				}
			}

			cmdText = CtUrlHelper.removeOneUrlParam(cmdText, "idvalue");
		}
	}

	/**
	 * Each "idvalue" pair is resolved and stored as a shared-preference parameter, which later
	 * ${SHAREPREF[name]} placeholders read back.
	 */
	public static void execSetSharePrefCmd(Activity activity, View uiEntry, String cmdText, Object cvHelper,
                                           Map<String, Object> curDataMap) {
		String colValue = null;

		while (true) {
			colValue = CtUrlHelper.getUrlParamValue(cmdText, "idvalue");

			if (colValue == null) {
				break;
			}

			int assignPos = colValue.indexOf(':');

			if (assignPos > 0) {
				String colName = colValue.substring(0, assignPos);
				String newVal = colValue.substring(assignPos + 1);

				newVal = checkSpecValue(activity, newVal, cvHelper, curDataMap);

				NetUserApp.curApp().setSharePrefParamValue(colName, newVal);
			}

			cmdText = CtUrlHelper.removeOneUrlParam(cmdText, "idvalue");
		}
	}

	/**
	 * Walks the tree before placeholders are resolved, storing each view's expression text and a
	 * copy of its String tag in the tag itself. restoreViewValueTemplate uses them later to undo
	 * the substitution. It must run before checkViewTextTags, since afterwards the texts no longer
	 * contain markers.
	 */
	public static void saveViewValueTemplate(Activity activity, View parentView) {
		if (parentView == null) {
			return;
		}

		String oldValue = getViewValueTemplateText(activity, parentView);

		if (oldValue != null) {
			oldValue = NetUtil.urlEncode(oldValue);

			// URL encoding keeps newlines in the saved text from splitting tag lines. A view with
			// expression text must not carry a Map tag, or setTagItemValue throws.
			setTagItemValue(parentView, "view_value_template", oldValue);
		}

		if (parentView.getTag() instanceof String) {
			// Blanking the line before copying keeps an earlier saved copy from being nested
			// inside the new one. The copy does include the view_value_template line just written.
			setTagItemValue(parentView, "view_tag_saved", "");
			setTagItemValue(parentView, "view_tag_saved",
					NetUtil.urlEncode((String) parentView.getTag()));
		}

		if (parentView instanceof ViewGroup) {
			ViewGroup viewGrp = (ViewGroup) parentView;

			int childCount = viewGrp.getChildCount();

			for (int idx = 0; idx < childCount; idx++) {
				saveViewValueTemplate(activity, viewGrp.getChildAt(idx));
			}
		}
	}

	/**
	 * Returns a view's text only while it still holds a marker, and null otherwise. A
	 * ToggleButton's on and off texts are joined, so on "${A}" and off "No" give
	 * "${A}\nTextOff:No".
	 */
	public static String getViewValueTemplateText(Activity activity, View uiEntry) {
		if (uiEntry instanceof EditText) {
			EditText editText = (EditText) uiEntry;

			String viewText = editText.getText().toString();

			if (hasExprVal(viewText)) {
				return viewText;
			}
		} else if (uiEntry instanceof ToggleButton) {
			ToggleButton toggleButton = (ToggleButton) uiEntry;
			String onText;
			String offText;

			onText = toggleButton.getTextOn().toString();
			offText = toggleButton.getTextOff().toString();

			if (hasExprVal(onText) || hasExprVal(offText)) {
				return onText + "\nTextOff:" + offText;
			}
		} else if (uiEntry instanceof CheckBox) {
			CheckBox checkBox = (CheckBox) uiEntry;

			String viewText = checkBox.getText().toString();

			if (hasExprVal(viewText)) {
				return viewText;
			}
		} else if (uiEntry instanceof RadioButton) {
			RadioButton radioBtn = (RadioButton) uiEntry;

			String viewText = radioBtn.getText().toString();

			if (hasExprVal(viewText)) {
				return viewText;
			}
		} else if (uiEntry instanceof CheckedTextView) {
			CheckedTextView txtView = (CheckedTextView) uiEntry;

			String viewText = txtView.getText().toString();

			if (hasExprVal(viewText)) {
				return viewText;
			}
		} else if (uiEntry instanceof Button) {
			Button btn = (Button) uiEntry;

			String viewText = btn.getText().toString();

			if (hasExprVal(viewText)) {
				return viewText;
			}
		} else if (uiEntry instanceof TextView) {
			TextView txtView = (TextView) uiEntry;

			String viewText = txtView.getText().toString();

			if (hasExprVal(viewText)) {
				return viewText;
			}
		}

		return null;
	}

	/**
	 * Undoes saveViewValueTemplate across the tree. A Map tag is first replaced by its
	 * "ListView.item.convertView.Tag" entry, which drops the data map from the view. A saved tag
	 * copy then replaces the current tag, and the saved template text is written back to the view
	 * unresolved.
	 */
	public static void restoreViewValueTemplate(Activity activity, View parentView) {
		if (parentView == null) {
			return;
		}

		Object objMap = parentView.getTag();

		if (objMap instanceof Map<?, ?>) {
			// If the map has no such entry, the tag becomes null, and the lookups below then find
			// nothing.
			parentView.setTag(((Map<String, Object>) objMap).get("ListView.item.convertView.Tag"));
		}

		String oldTag = getTagItemValue(parentView.getTag(), "view_tag_saved");

		if (oldTag != null && oldTag.length() > 0) {
			parentView.setTag(NetUtil.urlDecode(oldTag));
		}

		// This reads the restored tag, so the template line comes from the saved copy whenever one
		// existed.
		String oldValue = getTagItemValue(parentView.getTag(), "view_value_template");

		if (oldValue != null) {
			setViewValueTemplateText(activity, parentView, NetUtil.urlDecode(oldValue));
		}

		if (parentView instanceof ViewGroup) {
			ViewGroup viewGrp = (ViewGroup) parentView;

			int childCount = viewGrp.getChildCount();

			for (int idx = 0; idx < childCount; idx++) {
				restoreViewValueTemplate(activity, viewGrp.getChildAt(idx));
			}
		}
	}

	/**
	 * Writes template text back without resolving it, using the same subclass order as
	 * checkViewText so that specialised widgets are matched before Button and TextView.
	 */
	@TargetApi(24)
	public static void setViewValueTemplateText(Activity activity, View uiEntry, String viewText) {
		if (uiEntry instanceof EditText) {
			((EditText) uiEntry).setText(viewText);
		} else if (uiEntry instanceof ToggleButton) {
			// Both parts must be present. Because String.split drops trailing empty strings, an
			// empty off text gives one part, for example "${A}\nTextOff:", and the toggle texts
			// stay unchanged.
			String[] parts = viewText.split("\nTextOff:");

			if (parts.length == 2) {
				ToggleButton toggleButton = (ToggleButton) uiEntry;
				toggleButton.setTextOn(parts[0]);
				toggleButton.setTextOff(parts[1]);
			}
		} else if (uiEntry instanceof CheckBox) {
			((CheckBox) uiEntry).setText(viewText);
		} else if (uiEntry instanceof RadioButton) {
			((RadioButton) uiEntry).setText(viewText);
		} else if (uiEntry instanceof CheckedTextView) {
			((CheckedTextView) uiEntry).setText(viewText);
		} else if (uiEntry instanceof Button) {
			((Button) uiEntry).setText(viewText);
		} else if (uiEntry instanceof TextView) {
			if (checkHtmlText(viewText)) {
				if (Build.VERSION.SDK_INT < 24) {
					((TextView) uiEntry).setText(Html.fromHtml(viewText));
				} else {
					((TextView) uiEntry).setText(Html.fromHtml(viewText,Html.FROM_HTML_MODE_LEGACY));
				}
			} else {
				((TextView) uiEntry).setText(viewText);
			}
		}
	}

	/**
	 * Snapshots view values by id: "VAL_<id>" holds a non-empty value, and "TAG_<id>" is written
	 * whenever the tag has an item_value line. Views with an id of 0 or less, such as View.NO_ID,
	 * are skipped but their children are still visited. A repeated id keeps the value from the
	 * later view in the walk.
	 */
	public static void saveUiValueMap(Activity activity, View uiEntry, Map<String, Object> destMap) {
		if (uiEntry == null) {
			return;
		}

		if (uiEntry.getId() > 0) {
			String viewValue = getCtViewValue(activity, uiEntry);

			if (viewValue != null && viewValue.length() > 0) {
				destMap.put("VAL_" + Integer.toString(uiEntry.getId()), viewValue);
			}

			if (uiEntry.getTag() != null && getTagItemValue(uiEntry.getTag(), "item_value") != null) {
				// The stored value is getCtViewValue's result, which is the item_value itself only
				// for views outside the TextView, toggle and spinner kinds; it can be "".
				destMap.put("TAG_" + Integer.toString(uiEntry.getId()), viewValue);
			}
		}

		if (uiEntry instanceof ViewGroup) {
			ViewGroup viewGrp = (ViewGroup) uiEntry;

			int childCount = viewGrp.getChildCount();

			for (int idx = 0; idx < childCount; idx++) {
				saveUiValueMap(activity, viewGrp.getChildAt(idx), destMap);
			}
		}
	}

	/**
	 * Inverse of saveUiValueMap. VAL_ entries are written unresolved with setUiViewVal, and TAG_
	 * entries go into the item_value line. The latter throws if the view's tag is a non-String
	 * object.
	 */
	public static void restoreUiValueMap(Activity activity, View uiEntry, Map<String, Object> destMap) {
		if (uiEntry == null) {
			return;
		}

		if (uiEntry.getId() > 0) {
			String viewValue = (String) destMap.get("VAL_" + Integer.toString(uiEntry.getId()));

			if (viewValue != null && viewValue.length() > 0) {
				setUiViewVal(uiEntry, viewValue);
			}

			viewValue = (String) destMap.get("TAG_" + Integer.toString(uiEntry.getId()));

			if (viewValue != null) {
				setTagItemValue(uiEntry, "item_value", viewValue);
			}
		}

		if (uiEntry instanceof ViewGroup) {
			ViewGroup viewGrp = (ViewGroup) uiEntry;

			int childCount = viewGrp.getChildCount();

			for (int idx = 0; idx < childCount; idx++) {
				restoreUiValueMap(activity, viewGrp.getChildAt(idx), destMap);
			}
		}
	}

	/**
	 * Same pipeline without URL encoding of substituted values.
	 */
	public static String checkSpecValue(Context activity, String valueExpr, Object cvHelper, Map<String, Object> curDataMap) {
		return checkSpecValueEx(activity, valueExpr, cvHelper, curDataMap, false);
	}

	/**
	 * Resolution pipeline in a fixed order. It runs the fixed tokens, the "${key}" user
	 * properties, GPARAM, the server URL tokens, RESSTR, SHAREPREF, VIEW, the CvHelper tokens,
	 * then PARAM, USER, MAIN, MAP, PURVIEW and HIST, and finally "$[[...]]" expressions.
	 * Substituted values are scanned by every later step, and expressions see the fully
	 * substituted text. hasResEntities is passed on as encodePercent to every step.
	 */
	public static String checkSpecValueEx(Context activity, String valueExpr, Object cvHelper, Map<String, Object> curDataMap, boolean hasResEntities) {
		if (!hasExprVal(valueExpr)) {
			return valueExpr;
		}

		if (valueExpr.indexOf("${DATE}") >= 0) {
			valueExpr = replaceStr(valueExpr, "${DATE}", TypeUtil.getCurDateStr(), hasResEntities);
		}

		if (valueExpr.indexOf("${TIME}") >= 0) {
			valueExpr = replaceStr(valueExpr, "${TIME}", TypeUtil.getCurTimeStr(), hasResEntities);
		}

		if (valueExpr.indexOf("${NOW}") >= 0) {
			valueExpr = replaceStr(valueExpr, "${NOW}", TypeUtil.getCurDateTimeStr(), hasResEntities);
		}

		if (valueExpr.indexOf("${TICK}") >= 0) {
			valueExpr = replaceStr(valueExpr, "${TICK}", Long.toString(System.currentTimeMillis()), hasResEntities);
		}

		// "${key}" mode tries every user-property key literally. A key that happens to match a
		// family name such as "GPARAM[X]" would be replaced here first. A null property map leaves
		// the text unchanged.
		valueExpr = checkRepMapValue(valueExpr, NetUserApp.curApp().getUserProps(), "${", "}", hasResEntities);
		valueExpr = checkRepMapValue(valueExpr, NetUserApp.curApp().getGParamMap(), "${GPARAM[", "]}",
				hasResEntities);
		
		if (valueExpr.indexOf("${CONTEXTPATH}") >= 0) {
			valueExpr = replaceStr(
                    valueExpr, 
                    "${CONTEXTPATH}",
                    NetUserApp.curApp().getCtServerUrl_ne(),
                    hasResEntities
                    );
		}
		
		if (valueExpr.indexOf("${CVURL}") >= 0) {
			valueExpr = replaceStr(
                    valueExpr, 
                    "${CVURL}",
                    NetUserApp.curApp().getCtServerCvUrl(),
                    hasResEntities
                    );
		}
		
		if (valueExpr.indexOf("${CVTURL}") >= 0) {
			valueExpr = replaceStr(
                    valueExpr, 
                    "${CVTURL}",
                    NetUserApp.curApp().getCtServerCvtUrl(),
                    hasResEntities
                    );
		}

		valueExpr = checkRepResStrValue(activity, valueExpr, "${RESSTR[", "]}", hasResEntities);

		valueExpr = checkRepSharePrefValue(activity, valueExpr, "${SHAREPREF[", "]}", hasResEntities);

		// view values can only be read from an activity
		if (activity instanceof Activity) {
			// With a Context that is not an Activity, ${VIEW[...]} placeholders stay in the text;
			// no cleanup removes them here.
			valueExpr = checkRepViewValue((Activity) activity, valueExpr, "${VIEW[", "]}", hasResEntities);
		}

		Map<String, Object> paramMap = null;
		Map<String, Object> histMap = null;
		Map<String, Object> otherMap = null;
		Map<String, Object> purviewMap = null;

		// With a CvHelper, its identity tokens are replaced, and its maps supply PARAM, MAIN,
		// PURVIEW and HIST. A null curDataMap falls back to the helper's current data map, so MAIN
		// and MAP then resolve against the same map. Without one, MAIN uses curDataMap.
		if (cvHelper instanceof CvHelper) {
			CvHelper helper = (CvHelper) cvHelper;

			valueExpr = replaceStr(valueExpr, "${CELLVIEWID}", TypeUtil.ObjectToString(helper.cvId), hasResEntities);

			valueExpr = replaceStr(valueExpr, "${CELLVIEWNAME}", helper.cvName, hasResEntities);

			valueExpr = replaceStr(valueExpr, "${CURITEMID}", TypeUtil.ObjectToString(helper.itemId), hasResEntities);

			valueExpr = replaceStr(valueExpr, "${TITLE}", helper.getCurTitle(), hasResEntities);

			otherMap = helper.getCurrentDataMap();

			paramMap = helper.paraMap;
			purviewMap = helper.purviewMap;

			if (curDataMap == null) {
				curDataMap = otherMap;
			}

			// HIST reads the CV_HISTMAP entry of the helper's current data map.
			histMap = TypeCasts.CastToMap_SO(otherMap.get("CV_HISTMAP"));
		} else {
			otherMap = curDataMap;
		}

		if (paramMap != null) {
			valueExpr = checkRepMapValue(valueExpr, paramMap, "${PARAM[", "]}", hasResEntities);
		}

		if (UserApp.curApp().getUserProps() != null) {

			valueExpr = checkRepMapValue(valueExpr, UserApp.curApp().getUserProps(), "${USER[", "]}", hasResEntities);
		}

		if (otherMap != null) {
			valueExpr = checkRepMapValue(valueExpr, otherMap, "${MAIN[", "]}", hasResEntities);
		}

		if (curDataMap != null) {
			valueExpr = checkRepMapValue(valueExpr, curDataMap, "${MAP[", "]}", hasResEntities);
		}

		if (purviewMap != null) {
			valueExpr = checkRepMapValue(valueExpr, purviewMap, "${PURVIEW[", "]}", hasResEntities);
		}

		if (histMap != null) {
			valueExpr = checkRepMapValue(valueExpr, histMap, "${HIST[", "]}", hasResEntities);
		}

		// Expressions are evaluated last, after all placeholders inside them have become literal
		// values.
		if (valueExpr.indexOf("$[[") >= 0) {
			valueExpr = checkRepExprValue(valueExpr, hasResEntities);
		}

		return valueExpr;
	}

	/**
	 * Returns a raw object for a map placeholder and plain text as it is. GPARAM, PARAM, MAIN and
	 * MAP are checked in that order, and each match overwrites the last, so MAP wins when several
	 * are present. Each family looks only at its first placeholder. Text whose markers name no
	 * such family, for example "${DATE}", yields null.
	 */
	public static Object checkSpecObjValue(Context activity, String valueExpr, Object cvHelper, Map<String, Object> curDataMap) {
		if (!hasExprVal(valueExpr)) {
			return valueExpr;
		}

		Object retValue = null;

		Map<String, Object> mainMap = null;
		Map<String, Object> paramMap = null;
		
		if (cvHelper instanceof CvHelper) {
			CvHelper helper = (CvHelper) cvHelper;

			mainMap = helper.getCurrentDataMap();

			paramMap = helper.paraMap;
			
			if (curDataMap == null) {
				curDataMap = mainMap;
			}
		} else {
			mainMap = curDataMap;
		}

		if (valueExpr.indexOf("${GPARAM[") >= 0) {

			retValue = checkRepMapObjValue(valueExpr, NetUserApp.curApp().getGParamMap(),
					"${GPARAM[", "]}");

		}

		if (valueExpr.indexOf("${PARAM[") >= 0 && paramMap != null) {

			retValue = checkRepMapObjValue(valueExpr, paramMap, "${PARAM[", "]}");

		}

		if (valueExpr.indexOf("${MAIN[") >= 0 && mainMap != null) {

			retValue = checkRepMapObjValue(valueExpr, mainMap, "${MAIN[", "]}");

		}
		
		if (valueExpr.indexOf("${MAP[") >= 0 && curDataMap != null) {

			retValue = checkRepMapObjValue(valueExpr, curDataMap, "${MAP[", "]}");

		}

		return retValue;
	}

	/**
	 * The test is case-sensitive and exact: the text must start with "<html>" and end with
	 * "</html>", with no surrounding whitespace.
	 */
	public static boolean checkHtmlText(String viewText) {
		if (viewText == null || viewText.length() == 0) {
			return false;
		}

		if (viewText.startsWith("<html>") && viewText.endsWith("</html>")) {
			return true;
		}

		return false;
	}
}
