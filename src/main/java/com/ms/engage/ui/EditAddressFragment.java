/*
 * Shows a profile's addresses as editable cards and turns the cards back into request strings.
 * onStart loads the address lists, either from the profileData.other entry whose key matches the
 * "subkey" argument or from profileData.newAddresses, and sets up the header bar. On the first
 * start after onCreateView it inflates one card per address, and onClick appends a blank card
 * shaped like the first loaded address. Each card hands its KeyValue entries to listener objects
 * for pickers, switches and removal, while getData reads the cards back by child position,
 * validates them and rebuilds updatedData and the section's lists. restoreData puts back the
 * section lists saved when the cards were first built.
 */
package com.ms.engage.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.Cache.NewAddress;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.util.ArrayList;

/**
 * Implements OnClickListener only for the header bar's add action; every other control gets its
 * own listener object that holds this fragment.
 */
public class EditAddressFragment extends BaseEditProfileFragment implements View.OnClickListener {
    public static String TAG = "EditAddressFragment";
    /**
     * First loaded address. createEmptyAddress copies its keys, labels and flags for every new
     * card and for the blank address getData falls back to; while it is null, new cards get no
     * fields.
     */
    NewAddress templateAddress;
    /**
     * Card count used by the loop that builds the cards; getData overwrites it with the current
     * child count of addressContainer, so after a save it counts cards added or removed since.
     */
    int addressCount;
    /**
     * Addresses as loaded in onStart. With a subkey each one wraps an inner list of
     * sectionField.subFieldsList by reference, so changes to its entries are changes to the
     * section's lists.
     */
    ArrayList<NewAddress> addresses = new ArrayList<>();
    /**
     * Filled only by getData: one fresh copy per kept card, or a single blank address when no card
     * was kept.
     */
    public ArrayList<NewAddress> updatedData = new ArrayList<>();
    /**
     * Set by onCreateView and cleared once the cards are built, so onStart builds cards and takes
     * the section backup only once per view; later onStart calls keep the existing cards.
     */
    boolean needsRebuild = false;
    LinearLayout addressContainer;
    View rootView;
    /**
     * Read from the "isFromSection" argument; with a subkey, false selects the OK header button
     * and true the Save button.
     */
    boolean fromSection = false;
    /**
     * Country code of the card being built, reset per card; a state entry reads it to turn its
     * stored code into a name.
     */
    String countryCode = "";
    int stateIndex = -1;
    /**
     * Cached on first use by getProfileScreen.
     */
    private EditProfileScreen profileScreen;
    /**
     * The profileData.other entry whose key matched the subkey; it stays null in the newAddresses
     * mode, and restoreData dereferences it without a check.
     */
    KeyValue sectionField;
    View infoLayout;
    SwitchCompat privateSwitch;
    /**
     * Copied from sectionField.isPrivate in onStart and written as the "private" flag of every
     * field string getData builds.
     */
    boolean isPrivate;
    View infoIcon;
    /**
     * After onStart builds the cards, addressIndex holds the last card's position. stateIndex
     * holds the position of the "state" entry in the last list scanned, and stays -1 until one is
     * seen.
     */
    int addressIndex=-1;
    /**
     * Character limit taken from sectionField.charLimit; stays -1 when there is no section or its
     * limit is 0. Cards built by onClick apply it only when it is positive.
     */
    int maxLength =  -1;
    /**
     * True when the subkey argument is non-null and non-empty; together with fromSection false it
     * selects the OK header button.
     */
    boolean hasSubKey;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The shared layout's own add button is hidden; new cards come from the header bar's add
        // action set up in onStart.
        rootView = inflater.inflate(R.layout.edit_profile_fragment, container, false);
        addressContainer = rootView.findViewById(R.id.parent);
        View add = rootView.findViewById(R.id.add);
        add.setVisibility(View.GONE);
        privateSwitch = rootView.findViewById(R.id.isPrivate);
        infoIcon = rootView.findViewById(R.id.infoIcon);
        infoLayout   = rootView.findViewById(R.id.info_layout);
        // A freshly inflated container is empty, so the next onStart must build the cards again.
        this.needsRebuild = true;
        return rootView;
    }

    /**
     * Loads the address data and header actions on every start, but builds cards only while
     * needsRebuild is set. It must run after onCreateView, since it uses the views found there.
     */
    @Override
    public void onStart() {
        super.onStart();
        Bundle arguments = getArguments();
        // With a subkey the addresses come from a profile section; without one they are a shallow
        // copy of profileData.newAddresses, sharing the NewAddress objects.
        if (arguments != null && arguments.containsKey("subkey")) {
            String fromsubkey  = arguments.getString("subkey");
            if(arguments.containsKey("isFromSection")){
                fromSection =  arguments.getBoolean("isFromSection");

            }
            hasSubKey = !(fromsubkey == null || fromsubkey.isEmpty());
            for (KeyValue keyValue : getProfileScreen().profileData.other) {
                // Keys match case-insensitively and the first match wins. If none matches,
                // addresses keeps what it already held and sectionField keeps its earlier value.
                if (keyValue.key.equalsIgnoreCase(fromsubkey)) {
                    sectionField = keyValue;
                    addresses.clear();
                    // Each inner list becomes an address's field list as the same object, not a
                    // copy.
                    for (ArrayList<KeyValue> subField : keyValue.subFieldsList) {
                        NewAddress newAddress = new NewAddress();
                        newAddress.addresslist = subField;
                        addresses.add(newAddress);
                    }
                    break;
                }
            }
            if (sectionField != null) {
                // The backup is taken only before the first build, so a later onStart cannot
                // overwrite it with edited lists. addAll copies references to the inner lists, so
                // values changed inside those lists are seen through the backup as well.
                if (this.needsRebuild) {
                    sectionField.backupFieldList.clear();
                    sectionField.backupFieldList.addAll(sectionField.subFieldsList);
                }
                infoLayout.setVisibility(View.VISIBLE);
                // A limit of 0 leaves maxLength at -1.
                if(sectionField.charLimit != 0){
                    maxLength = sectionField.charLimit;
                }
                // The privacy switch shows only when the section allows visibility changes, but
                // isPrivate is read from the section in both cases.
                if(sectionField.visibilityEnabled){
                    privateSwitch.setVisibility(View.VISIBLE);
                    privateSwitch.setChecked(sectionField.isPrivate);
                    privateSwitch.setOnCheckedChangeListener(new AddressCheckedListener(this));
                }else{
                    privateSwitch.setVisibility(View.GONE);
                }
                isPrivate =sectionField.isPrivate;
                String infoText =sectionField.infoText;
                // The info icon shows only when the section has non-empty info text.
                if(infoText!=null && !infoText.isEmpty()) {
                    infoIcon.setVisibility(View.VISIBLE);
                    infoIcon.setOnClickListener(new ViewClickListener(this,  2));
                } else{
                    infoIcon.setVisibility(View.GONE);
                }
            } else {
                // No matching section, so the privacy and info controls stay hidden.
                infoLayout.setVisibility(View.GONE);
            }
        } else {
            addresses = new ArrayList<>(getProfileScreen().profileData.newAddresses);
        }
        // The first address, when present, becomes the template for blank cards.
        if (addresses.size() > 0 && addresses.get(0) != null) {
            templateAddress = addresses.get(0);
        }
        if (addresses.size() > 0 && addresses.get(0) != null) {
            templateAddress = addresses.get(0);
        }
        // The header bar is rebuilt on every start: an add action handled by onClick, plus a Save
        // or OK text action handled by the profile screen.
        if (getProfileScreen() != null) {
            getProfileScreen().headerBar.removeAllActionViews();
            getProfileScreen().headerBar.setTextAwesomeButtonAction(R.drawable.action_add, R.string.far_fa_plus_circle, this);
            if (hasSubKey && !fromSection) {
                getProfileScreen().headerBar.setTextButtonAction(R.string.save_txt, getString(R.string.ok), getProfileScreen());
            } else {
                getProfileScreen().headerBar.setLastActionTextBtn(R.string.save_txt, getString(R.string.save_txt), getProfileScreen());
            }
        }
        // Build one card per stored address the first time the view is shown
        if (this.needsRebuild) {
            addressCount = addresses.size();
            for (int i = 0; i < addressCount; i++) {
                this.addressIndex = i;
                NewAddress addr = addresses.get(i);
                CardView item = (CardView) LayoutInflater.from(getContext()).inflate(R.layout.address_edit_item, null, false);
                // Both are reset per card so one card's country or state position does not carry
                // into the next card.
                countryCode = "";
                this.stateIndex = -1;
                KeyValue keyValue;
                // Entries are handled in list order and each known key sets up one field of the
                // card; entries with other keys get no field set up.
                for (int w = 0; w < addr.addresslist.size(); w++) {
                    keyValue = addr.addresslist.get(w);
                    if (keyValue.key.equalsIgnoreCase("address_type")) {
                        TextInputLayout addressType = item.findViewById(R.id.addr_type);
                        // The hint is the label, with a red asterisk appended as HTML for
                        // mandatory entries; every field below builds its hint the same way.
                        addressType.setHint(KUtility.INSTANCE.fromHtml(new StringBuilder().append(keyValue.label).append(keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "").toString()));
                        // An empty type is written back into the entry as "Home" and marks the
                        // form dirty, because the stored data changed without user input.
                        if (TextUtils.isEmpty(keyValue.value))
                        {
                            isDirty = true;
                            keyValue.value = "Home";
                        }
                        addressType.getEditText().setText(keyValue.value);
                        addressType.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow, 0);
                        addressType.getEditText().addTextChangedListener(this.textWatcher);
                        addressType.setEnabled(keyValue.editable);
                        // The field takes no keyboard focus, so its value is changed through the
                        // picker opened by the click listener.
                        addressType.getEditText().setFocusable(false);

                        addressType.getEditText().setOnClickListener(new OptionPickerClickListener(this, keyValue, addressType));

                        addressType.setVisibility(View.VISIBLE);
                    } else if (keyValue.key.equalsIgnoreCase("address_line_1")) {
                        final TextInputLayout addr_line1 = item.findViewById(R.id.addr_line1);

                        addr_line1.setHint(KUtility.INSTANCE.fromHtml(new StringBuilder().append(keyValue.label).append(keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "").toString()));
                        // Empty stored values leave the field blank; the length filter is given
                        // maxLength even when it is still -1.
                        if (!TextUtils.isEmpty(keyValue.value)) {
                            addr_line1.getEditText().setText(keyValue.value);
                        }
                        addr_line1.getEditText().addTextChangedListener(this.textWatcher);
                        Utility.setInputLengthFilter(addr_line1.getEditText(),maxLength);
                        addr_line1.setVisibility(View.VISIBLE);
                    } else if (keyValue.key.equalsIgnoreCase("address_line_2")) {
                        final TextInputLayout addr_line2 = item.findViewById(R.id.addr_line2);
                        addr_line2.setHint(KUtility.INSTANCE.fromHtml(new StringBuilder().append(keyValue.label).append(keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "").toString()));
                        if (!TextUtils.isEmpty(keyValue.value))
                            addr_line2.getEditText().setText(keyValue.value);
                        addr_line2.getEditText().addTextChangedListener(this.textWatcher);
                        Utility.setInputLengthFilter(addr_line2.getEditText(),maxLength);
                        addr_line2.setVisibility(View.VISIBLE);
                    } else if (keyValue.key.equalsIgnoreCase("city")) {
                        TextInputLayout addr_city = item.findViewById(R.id.addr_city);
                        addr_city.setHint(KUtility.INSTANCE.fromHtml(new StringBuilder().append(keyValue.label).append(keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "").toString()));

                        if (!TextUtils.isEmpty(keyValue.value))
                            addr_city.getEditText().setText(keyValue.value);
                        addr_city.getEditText().addTextChangedListener(this.textWatcher);
                        Utility.setInputLengthFilter(addr_city.getEditText(),maxLength);
                        addr_city.setVisibility(View.VISIBLE);
                    } else if (keyValue.key.equalsIgnoreCase("state")) {
                        // The card keeps its own state entry so setupStateField can replace it
                        // after a country change.
                        stateIndex = w;
                        item.setTag(R.id.addr_state, keyValue);
                        final TextInputLayout addr_state = item.findViewById(R.id.addr_state);
                        addr_state.setHint(KUtility.INSTANCE.fromHtml(new StringBuilder().append(keyValue.label).append(keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "").toString()));

                        // The country entry sits at index 6 of the address fields
                        if (TextUtils.isEmpty(countryCode) && addr.addresslist.size() >= 7) {
                            // When state comes before country in the list, countryCode is still
                            // empty here, so the country is read by position when the list holds
                            // at least seven entries.
                            countryCode = addr.addresslist.get(6).value;
                        }
                        if (!TextUtils.isEmpty(keyValue.value)) {
                            // The stored value is a state code. The field shows its name for
                            // countryCode, and the field's tag gets the code looked up again from
                            // that name, which getData saves.
                            String name = Utility.getStateName(keyValue.value, countryCode);
                            addr_state.getEditText().setText(name);
                            addr_state.setTag(findStateCode(countryCode, name));

                        }

                        addr_state.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow, 0);
                        addr_state.getEditText().addTextChangedListener(this.textWatcher);
                        addr_state.setEnabled(keyValue.editable);
                        addr_state.getEditText().setFocusable(false);
                        addr_state.getEditText().setOnClickListener(new StateListClickListener(this, keyValue, item,addr_state));
                        addr_state.setVisibility(View.VISIBLE);

                    } else if (keyValue.key.equalsIgnoreCase("zip")) {
                        final TextInputLayout addr_zip = item.findViewById(R.id.addr_zip);
                        addr_zip.setHint(KUtility.INSTANCE.fromHtml(new StringBuilder().append(keyValue.label).append(keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "").toString()));
                        if (!TextUtils.isEmpty(keyValue.value))
                            addr_zip.getEditText().setText(keyValue.value);
                        addr_zip.getEditText().addTextChangedListener(this.textWatcher);
                        Utility.setInputLengthFilter(addr_zip.getEditText(),maxLength);
                        addr_zip.setVisibility(View.VISIBLE);
                    } else if (keyValue.key.equalsIgnoreCase("country")) {
                        final TextInputLayout addr_country = item.findViewById(R.id.addr_country);
                        addr_country.setHint(KUtility.INSTANCE.fromHtml(new StringBuilder().append(keyValue.label).append(keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "").toString()));
                        // An empty country becomes "US" in the stored entry itself; unlike the
                        // type default, this does not set isDirty.
                        if (TextUtils.isEmpty(keyValue.value))
                            keyValue.value = "US";
                        String countryName = Utility.getCountryName(keyValue.value);
                        // The field shows the country name while the entry keeps the code.
                        addr_country.getEditText().setText(countryName);
                        addr_country.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow, 0);
                        addr_country.getEditText().addTextChangedListener(this.textWatcher);
                        addr_country.setEnabled(keyValue.editable);
                        addr_country.getEditText().setFocusable(false);
                        // Entries later in this card's list, such as a state after the country,
                        // use this code.
                        countryCode = keyValue.value;
                        addr_country.getEditText().setOnClickListener(new CountryPickerClickListener(this, keyValue, addr_country, item));
                        addr_country.setVisibility(View.VISIBLE);
                    } else if (keyValue.key.equalsIgnoreCase("primary_address")) {
                        final SwitchCompat primary = item.findViewById(R.id.switchBtn);
                        // Only the value "1" turns the switch on; empty or any other value leaves
                        // it off.
                        if (!TextUtils.isEmpty(keyValue.value) && keyValue.value.equals("1")) {
                            primary.setChecked(true);
                        } else {
                            primary.setChecked(false);
                        }
                        primary.setOnCheckedChangeListener(new AddressSwitchListener(this, keyValue, primary));

                    }
                }

                // The card is tagged with index i and inserted at position i, so the cards keep
                // the order of addresses.
                this.setupRemoveButton(item, addressContainer, i);
                addressContainer.addView(item, i);
            }
            this.needsRebuild = false;
        }
    }

    /**
     * Resets the state field of card v after its country changed. The stored state is cleared
     * first. The entry edited is card v's own state entry, kept in its R.id.addr_state tag. An
     * empty countryKey shows the now-empty value directly.
     */
    static void setupStateField(EditAddressFragment item, String countryKey, View v) {
        // Card v must carry its state entry under R.id.addr_state, as cards built in onStart and
        // onClick do; otherwise keyValue is null and the next line throws.
        KeyValue keyValue = (KeyValue) v.getTag(R.id.addr_state);
        keyValue.value = "";
        final TextInputLayout addr_state = v.findViewById(R.id.addr_state);
        addr_state.setHint(KUtility.INSTANCE.fromHtml(new StringBuilder().append(keyValue.label).append(keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "").toString()));

        // countryKey must be non-null. The name lookup runs on the value just cleared, and the tag
        // becomes empty when no name comes back.
        if (!countryKey.isEmpty()) {
            String name = Utility.getStateName(keyValue.value, countryKey);
            addr_state.getEditText().setText(name);
            addr_state.setTag(TextUtils.isEmpty(name) ? "" : item.findStateCode(countryKey, name));

        } else {
            addr_state.getEditText().setText(keyValue.value);
        }

        addr_state.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow, 0);
        addr_state.getEditText().addTextChangedListener(item.textWatcher);
        addr_state.setEnabled(keyValue.editable);
        addr_state.getEditText().setFocusable(false);

        // setOnClickListener replaces the field's earlier click listener, so the state picker now
        // works with countryKey.
        addr_state.getEditText().setOnClickListener(new StateSelectClickListener(item, countryKey, keyValue, addr_state));

        addr_state.setVisibility(View.VISIBLE);
    }

    /**
     * Unchecks the primary switch of every card in the fragment's container; each card must
     * contain R.id.switchBtn. A switch whose state changes calls any change listener set on it.
     */
    static void clearPrimarySwitches(EditAddressFragment item) {
        View primary;
        for (int i = 0; i < item.addressContainer.getChildCount(); i++) {
            primary = item.addressContainer.getChildAt(i);
            SwitchCompat primarySwitch = primary.findViewById(R.id.switchBtn);
            primarySwitch.setChecked(false);
        }
    }


    @Override
    public void onClick(final View v) {
        int id = v.getId();
        // Only the header bar's add action is handled: the view's id must be image_action_btn and
        // its tag must equal the action_add drawable id, and the cast assumes the tag is an
        // Integer.
        if (id == R.id.image_action_btn && (int) v.getTag() == R.drawable.action_add) {
            // Adding a card counts as an edit even before anything is typed.
            isDirty = true;
            // Blank entries copied from templateAddress; with no template the loop does nothing
            // and only the remove button is wired.
            NewAddress addr = this.createEmptyAddress();
            KeyValue keyValue;
            CardView item = (CardView) LayoutInflater.from(getContext()).inflate(R.layout.address_edit_item, null, false);
            for (int w = 0; w < addr.addresslist.size(); w++) {
                keyValue = addr.addresslist.get(w);
                if (keyValue.key.equalsIgnoreCase("address_type")) {
                    TextInputLayout addressType = item.findViewById(R.id.addr_type);
                    addressType.setHint(KUtility.INSTANCE.fromHtml(new StringBuilder().append(keyValue.label).append(keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "").toString()));
                    // A new card always starts with the type "Home".
                    keyValue.value = "Home";
                    addressType.getEditText().setText(keyValue.value);
                    addressType.setEnabled(keyValue.editable);
                    addressType.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow, 0);
                    addressType.getEditText().setFocusable(false);

                    addressType.getEditText().setOnClickListener(new OptionSelectClickListener(this, keyValue, addressType));

                    addressType.setVisibility(View.VISIBLE);
                } else if (keyValue.key.equalsIgnoreCase("address_line_1")) {
                    TextInputLayout line1 = item.findViewById(R.id.addr_line1);
                    line1.setHint(KUtility.INSTANCE.fromHtml(new StringBuilder().append(keyValue.label).append(keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "").toString()));
                    keyValue.value = "";
                    // Unlike cards built in onStart, the length filter is applied only when a
                    // limit was set.
                    if (maxLength > 0)
                        Utility.setInputLengthFilter(line1.getEditText(), maxLength);
                    line1.setVisibility(View.VISIBLE);
                    line1.requestFocus();

                } else if (keyValue.key.equalsIgnoreCase("address_line_2")) {
                    TextInputLayout line2 = item.findViewById(R.id.addr_line2);
                    line2.setHint(KUtility.INSTANCE.fromHtml(new StringBuilder().append(keyValue.label).append(keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "").toString()));
                    keyValue.value = "";
                    if (maxLength > 0)
                        Utility.setInputLengthFilter(line2.getEditText(), maxLength);
                    line2.setVisibility(View.VISIBLE);
                } else if (keyValue.key.equalsIgnoreCase("city")) {
                    TextInputLayout addr_city = item.findViewById(R.id.addr_city);
                    addr_city.setHint(KUtility.INSTANCE.fromHtml(new StringBuilder().append(keyValue.label).append(keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "").toString()));
                    keyValue.value = "";
                    if (maxLength > 0)
                        Utility.setInputLengthFilter(addr_city.getEditText(), maxLength);
                    addr_city.setVisibility(View.VISIBLE);
                } else if (keyValue.key.equalsIgnoreCase("state")) {
                    // Only stateIndex is updated for the new card. addressIndex keeps its value
                    // from onStart. The card keeps its own state entry for setupStateField.
                    stateIndex = w;
                    item.setTag(R.id.addr_state, keyValue);
                    TextInputLayout addr_state = item.findViewById(R.id.addr_state);
                    addr_state.setHint(KUtility.INSTANCE.fromHtml(new StringBuilder().append(keyValue.label).append(keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "").toString()));

                    if (!TextUtils.isEmpty(keyValue.value)) {
                        addr_state.getEditText().setText(keyValue.value);
                    }
                    addr_state.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow, 0);
                    addr_state.getEditText().addTextChangedListener(this.textWatcher);
                    addr_state.setEnabled(keyValue.editable);
                    addr_state.getEditText().setFocusable(false);

                    addr_state.getEditText().setOnClickListener(new StatePickerClickListener(this, keyValue, addr_state));

                    addr_state.setVisibility(View.VISIBLE);
                } else if (keyValue.key.equalsIgnoreCase("zip")) {
                    TextInputLayout addr_zip = item.findViewById(R.id.addr_zip);
                    addr_zip.setHint(KUtility.INSTANCE.fromHtml(new StringBuilder().append(keyValue.label).append(keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "").toString()));
                    keyValue.value = "";
                    if (maxLength > 0)
                        Utility.setInputLengthFilter(addr_zip.getEditText(), maxLength);
                    addr_zip.setVisibility(View.VISIBLE);
                } else if (keyValue.key.equalsIgnoreCase("country")) {
                    TextInputLayout addr_country = item.findViewById(R.id.addr_country);
                    addr_country.setHint(KUtility.INSTANCE.fromHtml(new StringBuilder().append(keyValue.label).append(keyValue.mandatory ? " <span style=\"color:red;\">*</span>" : "").toString()));
                    // The blank copy has an empty country, so a new card starts with "US", and
                    // countryCode follows it.
                    if (TextUtils.isEmpty(keyValue.value))
                        keyValue.value = "US";
                    addr_country.getEditText().setText(Utility.getCountryName(keyValue.value));
                    addr_country.getEditText().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow, 0);
                    addr_country.getEditText().addTextChangedListener(this.textWatcher);
                    addr_country.setEnabled(keyValue.editable);
                    addr_country.getEditText().setFocusable(false);
                    countryCode = keyValue.value;
                    addr_country.getEditText().setOnClickListener(new NewAddressCountryPickerClickListener(this, keyValue, addr_country, item));
                    addr_country.setVisibility(View.VISIBLE);
                } else if (keyValue.key.equalsIgnoreCase("primary_address")) {
                    final SwitchCompat switchBtn = item.findViewById(R.id.switchBtn);
                    // A new card is not primary until its switch is turned on.
                    switchBtn.setChecked(false);
                    switchBtn.setOnCheckedChangeListener(new EditAddressSwitchListener(this, keyValue, switchBtn));
                }
            }
            // Passing -1 skips the index tag, so only cards built in onStart carry an index; the
            // new card is appended after all existing ones.
            this.setupRemoveButton(item, addressContainer, -1);
            addressContainer.addView(item, addressContainer.getChildCount());
        }
    }

    /**
     * Tags cards built from loaded addresses with their position and attaches the remove listener
     * with the container and the card; index -1 marks a card made by the add action and leaves the
     * view tag unset.
     */
    private void setupRemoveButton(CardView item, LinearLayout container, int index) {
        if (index != -1) {
            item.setTag(index);
        }
        item.findViewById(R.id.remove).setOnClickListener(new ActionClickListener3(this, container, item, 0));
    }

    @NonNull
    private NewAddress createEmptyAddress() {
        NewAddress addr = new NewAddress();
        KeyValue blankField;
        NewAddress tmp = templateAddress;
        if (tmp != null) {
            for (KeyValue keyValue : tmp.addresslist) {
                blankField = new KeyValue(keyValue.key, "");
                blankField.label = keyValue.label;
                blankField.type = keyValue.type;
                blankField.mandatory = keyValue.mandatory;
                blankField.editable = keyValue.editable;
                blankField.options = keyValue.options;
                blankField.value = "";
                addr.addresslist.add(blankField);
            }
        }
        return addr;
    }

    /**
     * Lazily casts the host activity; it returns null before the fragment is attached, and the
     * cast throws if the host is not an EditProfileScreen.
     */
    private EditProfileScreen getProfileScreen() {
        if (profileScreen == null)
            profileScreen = (EditProfileScreen) getActivity();
        return profileScreen;
    }

    // States are stored as "code:name" entries separated by '|'
    final String findStateCode(String countryKey, String stateName) {
        String allState = Utility.getStatesByCountryName(countryKey);
        String[] states = new String[0];
        if (!TextUtils.isEmpty(allState))
            states = allState.split("\\|");
        String stateEntry;
        // Returns the code before ':' of the first entry whose text contains stateName as a
        // substring. Example: with entries "AA:Alpha" and "BB:Beta", stateName "Beta" skips the
        // first entry and returns "BB". No states for the country, or no match, gives "".
        for (int i = 0; i < states.length; i++) {
            stateEntry = states[i];
            if (!TextUtils.isEmpty(stateEntry)
                    && stateEntry.contains(stateName)) {
                return states[i].split(":")[0];
            }
        }
        return "";
    }


    public ArrayList<String> getData() {
        ArrayList<String> list = new ArrayList<>();
        addressCount = addressContainer.getChildCount();
        updatedData.clear();
        for (int i = 0; i < addressCount; i++) {
            boolean canAdd = false;
            // Every card is read into a blank copy of the template's entries, whose values are
            // then copied into a fresh NewAddress below.
            NewAddress newAddress = this.createEmptyAddress();
            View cardView = addressContainer.getChildAt(i);
            CardView card = (CardView) cardView;
            // Assumes the card's first child is a RelativeLayout whose second child is the layout
            // holding the fields.
            RelativeLayout rl = (RelativeLayout) card.getChildAt(0);
            LinearLayout container = (LinearLayout) rl.getChildAt(1);
            // An empty string means that field was not written, and it is then left out of the
            // object.
            String address_type="",addline1="",addline2="",city="",primary = "", state = "",zip="",country="";
            for (KeyValue keyValue : newAddress.addresslist) {
                if (keyValue.key.equalsIgnoreCase("address_type")) {
                    TextInputLayout addressType = (TextInputLayout) container.getChildAt(0);
                    String edittextValue = addressType.getEditText().getText().toString();
                    // Non-mandatory entries accept an empty value. Each accepted field becomes a
                    // string of the form "key": {"value":"...","private":isPrivate}, with key and
                    // value passed through Utility.encodeTags.
                    if (!TextUtils.isEmpty(edittextValue) || !keyValue.mandatory) {
                        keyValue.value = edittextValue;
                        canAdd |= !keyValue.value.trim().isEmpty();
                        address_type = new StringBuilder()
                                .append(" \"").append(Utility.encodeTags(keyValue.key)).append("\": {\"value\":\"").append(Utility.encodeTags(edittextValue)).append("\",\"private\":")
                                .append(isPrivate).append("}")
                                .toString();
                    } else {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, keyValue.label), Toast.LENGTH_SHORT);
                        addressType.requestFocus();
                        return null;
                    }
                } else if (keyValue.key.equalsIgnoreCase("address_line_1")) {
                    TextInputLayout addressLine1 = (TextInputLayout) container.getChildAt(1);
                    String edittextValue = addressLine1.getEditText().getText().toString();
                    if (!TextUtils.isEmpty(edittextValue) || !keyValue.mandatory) {
                        if (!TextUtils.isEmpty(edittextValue)) {
                            keyValue.value = edittextValue;
                            canAdd |= !keyValue.value.trim().isEmpty();
                            addline1 = new StringBuilder()
                                    .append(" \"").append(Utility.encodeTags(keyValue.key)).append("\": {\"value\":\"").append(Utility.encodeTags(edittextValue)).append("\",\"private\":")
                                    .append(isPrivate).append("}")
                                    .toString();
                        } else {
                            MAToast.makeText(getContext(), getString(R.string.cannot_be_blank, keyValue.label), Toast.LENGTH_SHORT);
                            addressLine1.requestFocus();
                            return null;
                        }
                    } else {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, keyValue.label), Toast.LENGTH_SHORT);
                        addressLine1.requestFocus();
                        return null;
                    }
                } else if (keyValue.key.equalsIgnoreCase("address_line_2")) {
                    TextInputLayout addressLine2 = (TextInputLayout) container.getChildAt(2);
                    String edittextValue = addressLine2.getEditText().getText().toString();
                    if (!TextUtils.isEmpty(edittextValue) || !keyValue.mandatory) {
                        keyValue.value = edittextValue;
                        canAdd |= !keyValue.value.trim().isEmpty();
                        addline2 = new StringBuilder()
                                .append(" \"").append(Utility.encodeTags(keyValue.key)).append("\": {\"value\":\"").append(Utility.encodeTags(edittextValue)).append("\",\"private\":")
                                .append(isPrivate).append("}")
                                .toString();
                    } else {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, keyValue.label), Toast.LENGTH_SHORT);
                        addressLine2.requestFocus();
                        return null;
                    }
                } else if (keyValue.key.equalsIgnoreCase("city")) {
                    TextInputLayout cityNav = (TextInputLayout) container.getChildAt(3);
                    String edittextValue = cityNav.getEditText().getText().toString();
                    if (!TextUtils.isEmpty(edittextValue) || !keyValue.mandatory) {
                        if (TextUtils.isEmpty(((TextInputLayout) container.getChildAt(1)).getEditText().getText().toString()) || !TextUtils.isEmpty(edittextValue)) {
                            keyValue.value = edittextValue;
                            canAdd |= !keyValue.value.trim().isEmpty();
                            city = new StringBuilder()
                                    .append(" \"").append(Utility.encodeTags(keyValue.key)).append("\": {\"value\":\"").append(Utility.encodeTags(edittextValue)).append("\",\"private\":")
                                    .append(isPrivate).append("}")
                                    .toString();
                        } else {
                            MAToast.makeText(getContext(), getString(R.string.cannot_be_blank, keyValue.label), Toast.LENGTH_SHORT);
                            cityNav.requestFocus();
                            return null;
                        }
                    } else {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, keyValue.label), Toast.LENGTH_SHORT);
                        cityNav.requestFocus();
                        return null;
                    }
                } else if (keyValue.key.equalsIgnoreCase("state")) {
                    TextInputLayout addressState = (TextInputLayout) container.getChildAt(4);
                    String edittextValue = addressState.getEditText().getText().toString();
                    // The tag holds the state code set when the state was loaded or picked; the
                    // saved value is this code, not the text shown.
                    String tag = (String) addressState.getTag();
                    if (tag == null)
                        tag = "";
                    String countryName = ((TextInputLayout) container.getChildAt(6)).getEditText().getText().toString();
                    // When the code yields no state name for the country shown on the card, the
                    // tag is saved as it is, with no mandatory check.
                    if (Utility.getStateName(tag, Utility.getCountryKey(countryName)).isEmpty()) {
                        keyValue.value = tag;
                        canAdd |= !edittextValue.trim().isEmpty();
                        state = new StringBuilder()
                                .append(" \"").append(Utility.encodeTags(keyValue.key)).append("\": {\"value\":\"").append(Utility.encodeTags(tag)).append("\",\"private\":")
                                .append(isPrivate).append("}")
                                .toString();
                    } else {
                        if (TextUtils.isEmpty(edittextValue) && keyValue.mandatory) {
                            MAToast.makeText(getContext(), getString(R.string.is_mandetory, keyValue.label), Toast.LENGTH_SHORT);
                            addressState.requestFocus();
                            return null;
                        } else {
                            String address = ((TextInputLayout) container.getChildAt(1)).getEditText().getText().toString();
                            if (countryName.equalsIgnoreCase("United Kingdom") || TextUtils.isEmpty(address) || !TextUtils.isEmpty(edittextValue)) {
                                keyValue.value = tag;
                                canAdd |= !edittextValue.trim().isEmpty();
                                state = new StringBuilder()
                                        .append(" \"").append(Utility.encodeTags(keyValue.key)).append("\": {\"value\":\"").append(Utility.encodeTags(tag)).append("\",\"private\":")
                                        .append(isPrivate).append("}")
                                        .toString();
                            } else {
                                MAToast.makeText(getContext(), getString(R.string.cannot_be_blank, keyValue.label), Toast.LENGTH_SHORT);
                                addressState.requestFocus();
                                return null;
                            }
                        }
                    }
                } else if (keyValue.key.equalsIgnoreCase("zip")) {
                    TextInputLayout addressZip = (TextInputLayout) container.getChildAt(5);
                    String edittextValue = addressZip.getEditText().getText().toString();
                    if (!TextUtils.isEmpty(edittextValue) || !keyValue.mandatory) {
                        if (TextUtils.isEmpty(((TextInputLayout) container.getChildAt(1)).getEditText().getText().toString()) || !TextUtils.isEmpty(edittextValue)) {
                            keyValue.value = edittextValue;
                            canAdd |= !keyValue.value.trim().isEmpty();
                            zip = new StringBuilder()
                                    .append(" \"").append(Utility.encodeTags(keyValue.key)).append("\": {\"value\":\"").append(Utility.encodeTags(edittextValue)).append("\",\"private\":")
                                    .append(isPrivate).append("}")
                                    .toString();
                        } else {
                            MAToast.makeText(getContext(), getString(R.string.cannot_be_blank, keyValue.label), Toast.LENGTH_SHORT);
                            addressZip.requestFocus();
                            return null;
                        }
                    } else {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, keyValue.label), Toast.LENGTH_SHORT);
                        addressZip.requestFocus();
                        return null;
                    }
                } else if (keyValue.key.equalsIgnoreCase("country")) {
                    TextInputLayout addressCountry = (TextInputLayout) container.getChildAt(6);
                    String edittextValue = addressCountry.getEditText().getText().toString();
                    if (!TextUtils.isEmpty(edittextValue) || !keyValue.mandatory) {
                        if (TextUtils.isEmpty(((TextInputLayout) container.getChildAt(1)).getEditText().getText().toString()) || !TextUtils.isEmpty(edittextValue)) {
                            // The country is saved as the key found for the displayed name, not as
                            // the name.
                            keyValue.value = Utility.getCountryKey(edittextValue);
                            canAdd |= !edittextValue.trim().isEmpty();
                            country = new StringBuilder()
                                    .append(" \"").append(Utility.encodeTags(keyValue.key)).append("\": {\"value\":\"").append(Utility.encodeTags(Utility.getCountryKey(edittextValue))).append("\",\"private\":")
                                    .append(isPrivate).append("}")
                                    .toString();
                        } else {
                            MAToast.makeText(getContext(), getString(R.string.cannot_be_blank, keyValue.label), Toast.LENGTH_SHORT);
                            addressCountry.requestFocus();
                            return null;
                        }
                    } else {
                        MAToast.makeText(getContext(), getString(R.string.is_mandetory, keyValue.label), Toast.LENGTH_SHORT);
                        addressCountry.requestFocus();
                        return null;
                    }
                } else if (keyValue.key.equalsIgnoreCase("primary_address")) {
                    // The switch is looked up on the whole card rather than the field container.
                    // Checked saves "1" and unchecked an empty value, and the switch does not
                    // count toward canAdd.
                    final SwitchCompat switchBtn = addressContainer.getChildAt(i).findViewById(R.id.switchBtn);
                    if (switchBtn.isChecked())
                        keyValue.value = "1";
                    else
                        keyValue.value = "";
                    primary = new StringBuilder()
                            .append(" \"").append(Utility.encodeTags(keyValue.key)).append("\": {\"value\":\"").append(Utility.encodeTags(keyValue.value)).append("\",\"private\":")
                            .append(isPrivate).append("}")
                            .toString();
                }
            }
            // Only cards where at least one text field holds non-blank text are kept; the primary
            // switch alone does not keep a card.
            if (canAdd) {
                ArrayList<String> result = new ArrayList<>();
                if(!address_type.isEmpty()){
                    result.add(address_type);
                }
                if(!addline1.isEmpty())
                    result.add(addline1);
                if(!addline2.isEmpty())
                    result.add(addline2);
                if(!city.isEmpty())
                    result.add(city);
                if(!state.isEmpty())
                    result.add(state);
                if(!zip.isEmpty())
                    result.add(zip);
                if(!country.isEmpty())
                    result.add(country);
                // The primary string is appended on every kept card, always last.
                result.add(primary);
                // Pieces are joined with commas inside braces: with type, city and primary
                // written, the result is "{" + type + "," + city + "," + primary + "}".
                list.add(new StringBuilder().append("{").append(TextUtils.join(",", result)).append("}").toString());
                // updatedData gets a fresh copy of each entry, sharing only options with the
                // template.
                NewAddress newAddr = new NewAddress();
                for (KeyValue item : newAddress.addresslist) {
                    KeyValue kv = new KeyValue(item.key, "");
                    kv.label = item.label;
                    kv.type = item.type;
                    kv.value = item.value;
                    kv.mandatory = item.mandatory;
                    kv.options = item.options;
                    kv.editable = item.editable;
                    newAddr.addresslist.add(kv);
                }
                updatedData.add(newAddr);
            }
        }

        // After this step updatedData holds at least one address, a blank one when no card was
        // kept.
        if (updatedData.size() == 0) {
            updatedData.add(this.createEmptyAddress());
        }
        // With no cards at all, one object listing every template key with an empty value is
        // added, so the output still names each field.
        if (addressCount == 0 && templateAddress != null) {
            String primary;
            ArrayList<String> array = new ArrayList<>();
            for (KeyValue keyValue : templateAddress.addresslist) {
                primary = new StringBuilder()
                        .append(" \"").append(Utility.encodeTags(keyValue.key)).append("\": {\"value\":\"\",\"private\":")
                        .append(isPrivate).append("}")
                        .toString();
                array.add(primary);
            }
            list.add( new StringBuilder().append("{").append(TextUtils.join(",", array)).append("}").toString());

            // The section lists are reset to one blank address here and then rebuilt below from
            // updatedData, which at this point also holds one blank address.
            if (sectionField != null) {
                sectionField.subFieldsList.clear();
                sectionField.subFieldsList.add(createEmptyAddress().addresslist);
            }
        }
        // In section mode the section's lists are replaced by updatedData's lists, so the loaded
        // lists survive only in the backup that restoreData uses.
        if (sectionField != null) {
            sectionField.subFieldsList.clear();
            for (NewAddress newAddres : updatedData) {
                sectionField.subFieldsList.add(newAddres.addresslist);
            }
        }
        return list;
    }

    /**
     * Searches the loaded addresses, not the current cards, and returns the index of the first one
     * whose primary entry has the value "1", or -1. The key is compared case-sensitively against
     * Constants.PROFILE_ADDRESS_PRIMARY_ADDRESS, unlike the case-insensitive key checks elsewhere
     * in the class.
     */
    public int getProfilePrimaryAddressIndex() {
        if (addresses != null) {
            int addressSize = addresses.size();
            for (int i = 0; i < addressSize; i++) {
                NewAddress addr = addresses.get(i);
                for (int w = 0; w < addr.addresslist.size(); w++) {
                    KeyValue keyValue = addr.addresslist.get(w);
                    if (keyValue.key.equals(Constants.PROFILE_ADDRESS_PRIMARY_ADDRESS)) {
                        if (keyValue.value.equals("1")) {
                            return i;
                        }
                    }
                }
            }
        }
        return -1;
    }


    /**
     * Puts back the inner lists saved during onStart's first build; sectionField is used without a
     * null check, so this works only in section mode.
     */
    @Override
    public void restoreData() {
        sectionField.subFieldsList.clear();
        sectionField.subFieldsList.addAll(sectionField.backupFieldList);
    }
}
