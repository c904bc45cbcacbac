package com.ms.engage.invitecontacts;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.utils.Utility;

/**
 * The contacts tab: the colleague picker in its address-book mode (the tab's extra_info is
 * "INVITE"), with the device's address book read in first. Without the contacts permission it is
 * asked for (request 1000, which the screen handles) and the list stays empty until granted.
 */
public class MASelectAddressbookColleaguesListScreen extends MASelectDomainColleaguesListScreen {
    private static final int REQUEST_CHECK_CONTACT_PERMISSION = 1000;

    @Override
    public void onStart() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CHECK_CONTACT_PERMISSION);
        super.onStart();
    }

    @Override
    public void onResume() {
        if (MAColleaguesCache.addressBookcolleaguesList.isEmpty()
                && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
            MAColleaguesCache.addressBookcolleaguesList = Utility.fetchContactsFromAddressBook(requireContext().getApplicationContext());
        super.onResume();
    }
}
