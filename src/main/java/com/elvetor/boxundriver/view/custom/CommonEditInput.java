/*
 * Gives an EditText an input filter that drops any inserted text containing path-reserved
 * characters (/ \ : * ? " < > |), a tab, or a Unicode "other symbol" character, which covers many
 * emoji. Each constructor runs onFilter after super, so filters set from XML attributes, such as a
 * length limit, are kept and this filter is appended after them.
 */
package com.elvetor.boxundriver.view.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import com.elvetor.boxundriver.log.LogUtils;

public class CommonEditInput extends AppCompatEditText implements InputFilter {

    private InputFilter[] filters;

    public CommonEditInput(Context context) {
        super(context);
        filters = new InputFilter[]{this};
        onFilter();
    }

    public CommonEditInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        filters = new InputFilter[]{this};
        onFilter();
    }

    public CommonEditInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        filters = new InputFilter[]{this};
        onFilter();
    }

    /**
     * @param start     开始值
     * @param end       结束值
     * @param dend      删除的索引位置
     */

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // A rejected chunk returns "", dropping the whole insertion, so pasting "a:b" inserts
        // nothing. Returning source keeps the text as typed.
        LogUtils.d("输入字符：" + source + "--" + start + "-->" + end);
        /** 判断非法字符 */
        if (source.equals(":")) {
            return "";
        }
        if (source != null && source.toString().length() <= 0
                || source.toString().matches(".*[/\\\\:*?\"<>|\t].*") || source.toString().matches(".*\\p{So}.*")) { //空输入、转义字符或表情
            // Only logs the rejected chunk; the result is "" either way.
            if (end - start >= 0 && (source.toString().substring(start).matches(".*[/\\\\:*?\"<>|\t].*") || source.toString().substring(start).matches(".*\\p{So}.*"))) {//非法字符
                LogUtils.d("有非法表情字符");
            }
            return "";
        }
        return source;
    }

    /**
     * 将默认的filter与自定义的进行拼接，使自定义生效
     */
    private void onFilter() {
        // With no existing filters, the array stays {this}. With a length filter already set, the
        // result is {lengthFilter, this}.
        if (getFilters() != null && getFilters().length != 0) {
            filters = new InputFilter[getFilters().length + 1];
            int i = 0;
            for (InputFilter f : getFilters()) {
                filters[i] = f;
                i += 1;
            }
            filters[i] = this;
        }
        setFilters(filters);
    }
}
