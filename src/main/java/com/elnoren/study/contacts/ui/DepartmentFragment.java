package com.elnoren.study.contacts.ui;

import android.os.Bundle;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.search.BaseSearchFragment;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;

import java.util.List;

/**
 * The members of the "dept" argument (the whole organization without one), titled with its name.
 */
public class DepartmentFragment extends BaseSearchFragment {

    /**
     * The new name of a department renamed on another screen, until a list shows it.
     */
    public static String renamedDeptName;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ContactsDepartmentInfo dept = args().getParcelable("dept");
        if (dept != null) {
            getActivity().setTitle(dept.getName());
        }
    }

    @Override
    protected List<ContactPersonInfo> loadItems() throws Exception {
        ContactsDepartmentInfo dept = args().getParcelable("dept");
        return loadList(ApiUrls.getDeptMembersUrl(dept == null ? "" : dept.getId()), ContactPersonInfo.class);
    }
}
