/*
 * Drives a KeyboardView to fill a row of single-character TextViews with a licence plate. Slot 0
 * uses the province keyboard; the later slots use the digits-and-letters keyboard. index is the
 * current slot, shown by its TextView's selected state, and isShowProvinceKeyBoard records which
 * keyboard is attached. A key's primary code indexes SHORT_PROVINCE or CAR_LETTERS, except 112,
 * which steps back a slot, and 66, which hides the keyboard. inputs needs at least maxIndex + 1
 * views.
 */
package com.elvetor.boxundriver.view.custom;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.TextView;

import com.elvetor.boxundriver.R;

public class LicenceKeyboard implements KeyboardView.OnKeyboardActionListener {

    /**
     * Read as SHORT_PROVINCE[primaryCode], so each key in the province_short keyboard must carry
     * its array position as its code.
     */
    public static final String[] SHORT_PROVINCE = {"京", "津", "冀", "鲁", "晋", "蒙", "辽", "吉", "黑", "沪", "苏",
            "浙", "皖", "闽", "赣", "豫", "鄂", "湘", "粤", "桂", "渝", "川", "贵", "云", "藏", "陕", "甘", "青",
            "琼", "新", "港", "澳", "台", "宁"};
    /**
     * Read as CAR_LETTERS[primaryCode], so the licence_letters keys must use these positions as
     * their codes.
     */
    public static final String[] CAR_LETTERS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F", "G",
            "H", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
            "港", "澳", "学", "警"};

    private Keyboard province;

    private Keyboard carNumber;

    private KeyboardView keyboardView;

    private boolean isShowProvinceKeyBoard = true;

    private TextView[] inputs;

    private int index = 0;
    /**
     * Index of the last slot; the default 6 means seven slots.
     */
    private int maxIndex = 6;

    /**
     * inputs must not be empty, since slot 0 is selected straight away.
     */
    public LicenceKeyboard(Context context, KeyboardView keyboardView, TextView[] inputs) {
        this.inputs = inputs;
        keyboardView.setPreviewEnabled(false);
        province = new Keyboard(context, R.xml.province_short);
        carNumber = new Keyboard(context, R.xml.licence_letters);
        this.keyboardView = keyboardView;
        this.keyboardView.setKeyboard(province);
        inputs[0].setSelected(true);
        this.keyboardView.setEnabled(true);
        this.keyboardView.setPreviewEnabled(true);
        this.keyboardView.setOnKeyboardActionListener(this);
    }

    public void setMaxIndex(int maxIndex) {
        this.maxIndex = maxIndex;
    }

    /**
     * Indexes outside 0..maxIndex are ignored. Otherwise the keyboard is matched to the slot:
     * toggleIndex(3) while the province keyboard is shown switches to letters and selects slot 3.
     */
    public void toggleIndex(int index) {
        if (index >= 0 && index <= maxIndex) {
            this.index = index;
            if (this.index == 0 && !isShowProvinceKeyBoard) {
                keyboardView.setKeyboard(province);
                isShowProvinceKeyBoard = true;
            }
            if (this.index > 0 && isShowProvinceKeyBoard) {
                keyboardView.setKeyboard(carNumber);
                isShowProvinceKeyBoard = false;
            }
            for (TextView textView : inputs) {
                textView.setSelected(false);
            }
            inputs[index].setSelected(true);
            showKeyboard();
        }
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // Stepping back moves the highlight but leaves the slot's text in place; at slot 0 the
        // index stays 0.
        if (primaryCode == 112) {//回退到上一个输入框
            inputs[index].setSelected(false);
            if (index > 0) {
                index--;
            }
            if (index == 0 && !isShowProvinceKeyBoard) {
                keyboardView.setKeyboard(province);
                isShowProvinceKeyBoard = true;
            }
            inputs[index].setSelected(true);
        } else if (primaryCode == 66) {
            hideKeyboard();
        } else if (isShowProvinceKeyBoard) {
            inputs[index].setSelected(false);
            inputs[index].setText(SHORT_PROVINCE[primaryCode]);
            // At the last slot the index stays put, so with maxIndex 6 each further key overwrites
            // slot 6.
            if (index < maxIndex) {
                index++;
            }
            inputs[index].setSelected(true);
            keyboardView.setKeyboard(carNumber);
            isShowProvinceKeyBoard = false;
        } else {
            inputs[index].setSelected(false);
            inputs[index].setText(CAR_LETTERS[primaryCode]);
            if (index < maxIndex) {
                index++;
            }
            inputs[index].setSelected(true);
        }
    }

    @Override
    public void onPress(int primaryCode) {

    }

    @Override
    public void onRelease(int primaryCode) {

    }

    @Override
    public void onText(CharSequence text) {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeUp() {

    }

    public void showKeyboard() {
        int visibility = keyboardView.getVisibility();
        //显示键盘
        if (visibility != View.VISIBLE) {
            keyboardView.setVisibility(View.VISIBLE);
        }
    }

    public void hideKeyboard() {
        int visibility = keyboardView.getVisibility();
        //隐藏键盘
        if (visibility == View.VISIBLE) {
            // INVISIBLE hides the keyboard but keeps its space in the layout.
            keyboardView.setVisibility(View.INVISIBLE);
        }
    }
}
