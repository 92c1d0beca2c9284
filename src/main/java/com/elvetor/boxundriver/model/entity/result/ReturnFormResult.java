/*
 * Read-only return-car form data: two string lists and one odometer photo string. It has getters
 * only, and no defaults are set here.
 */
package com.elvetor.boxundriver.model.entity.result;

import java.util.List;

/**
 * 还车表单：已还的交接项 id、单据照片和里程表照片。
 */
public class ReturnFormResult {
    private List<String> returnItems;
    private List<String> docPictures;
    private String mileagePic;

    public List<String> getReturnItems() {
        return returnItems;
    }

    public List<String> getDocPictures() {
        return docPictures;
    }

    public String getMileagePic() {
        return mileagePic;
    }
}
