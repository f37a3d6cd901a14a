/*
 * Lists the icon choices for a destination, each tied to the drawable resource that draws it, and
 * getId is passed straight to ImageView.setImageResource. Destination.setIcon(String) looks
 * constants up by name, so renaming one means strings holding the old name no longer match and
 * leave the icon unchanged.
 */
package quasavo.com.recklessnavigation.settings.adapter;

import quasavo.com.recklessnavigation.R;

public enum IconType {
    eGeneral(R.drawable.ic_navi_maker_general),
    eTrain(R.drawable.ic_navi_marker_train),
    eHome(R.drawable.ic_navi_home),
    eHome2(R.drawable.ic_navi_home2),
    eBill(R.drawable.ic_navi_bill),
    eCaffe(R.drawable.ic_navi_caffe),
    eShop(R.drawable.ic_navi_shop),
    eShop2(R.drawable.ic_navi_shop2),
    eStore24(R.drawable.ic_navi_store24),
    eHotel(R.drawable.ic_navi_hotel),
    eTemple(R.drawable.ic_navi_temple),
    ePark(R.drawable.ic_navi_park),
    eHotSprings(R.drawable.ic_navi_hot_springs),
    eMountain(R.drawable.ic_navi_mountain),
    eFerry(R.drawable.ic_navi_ferry),
    eHospital(R.drawable.ic_navi_hospital),
    ePostOffice(R.drawable.ic_navi_post_office),
    eSchool(R.drawable.ic_navi_school),
    eUniversity(R.drawable.ic_navi_university),
    eBank(R.drawable.ic_navi_bank);

    private int id;

    IconType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
