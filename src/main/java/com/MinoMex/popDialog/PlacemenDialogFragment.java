/*
 * Bottom dialog with fourteen radio buttons for choosing the device's room. When driveBundleInfo
 * holds a bundle, the buttons take their labels from its roomList, and the current room name picks
 * which one is checked; otherwise Configs.placemenID alone decides. A tap stores the button's
 * 1-based position and label through Configs.setplacemenID and copies the label to
 * driveBundleInfo.deviceRoomNameVal. It also sends the label to the host through
 * PluginRemoteControlService when connected, then closes the dialog. getPlacemneID and
 * setPlacemenID convert between a button and its position string in opposite directions.
 */
package com.MinoMex.popDialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tornelio.tornelioService.PluginRemoteControlService;
import com.tornelio.plugin.R;
import com.tornelio.plugin.dataConfig.Configs;
import com.tornelio.plugin.dataConfig.driveBundleInfo;

public class PlacemenDialogFragment extends DialogFragment {
    /**
     * Static, so every instance shares the handler from the latest newInstance call, and that
     * handler outlives fragment recreation.
     */
    private static Handler  parentHandler;
    private Context mContext;
    /**
     * Bound in onCreateView; getPlacemneID and setPlacemenID dereference these fields, so neither
     * may run before the view exists.
     */
    private RadioButton radio_placemen1,radio_placemen2,radio_placemen3,radio_placemen4,radio_placemen5;
    private RadioButton radio_placemen6,radio_placemen7,radio_placemen8,radio_placemen9,radio_placemen10;
    private RadioButton radio_placemen11,radio_placemen12,radio_placemen13,radio_placemen14;




    /**
     * RadioGroup calls this only when the checked button changes, so tapping the room that is
     * already checked leaves the dialog open.
     */
    private RadioGroup.OnCheckedChangeListener radioGrouplisten=new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // getView() is set by then, since the listener is attached inside onCreateView and
            // fires only on later taps.
            RadioButton  radBtn=getView().findViewById( group.getCheckedRadioButtonId());
            Log.i("orientation", radBtn.getText().toString()+"id="+radBtn.getId());
            Toast.makeText(mContext,radBtn.getText().toString(),Toast.LENGTH_SHORT).show();

            // The position comes from the button's identity and the name from its current label,
            // which is the roomList entry when a bundle was present.
            Configs.setplacemenID(getPlacemneID(radBtn.getId()),radBtn.getText().toString());
            driveBundleInfo.deviceRoomNameVal =radBtn.getText().toString();

            if(PluginRemoteControlService.isConnected()) {
                PluginRemoteControlService.getHostRemoteControlCall(PluginRemoteControlService.setDeviceRoomName(radBtn.getText().toString()));   //同步数据到 主控端
            }

                // Closing on each change allows one pick per showing.
                dismiss();
        }
    };

    /**
     * The handler goes into a static field rather than the argument bundle, which stays empty.
     */
    public static PlacemenDialogFragment newInstance(Handler mHandler) {
        PlacemenDialogFragment fragment = new PlacemenDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        parentHandler=mHandler;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();

          setStyle(DialogFragment.STYLE_NO_TITLE,R.style.DialogFullScreen);
    }

        /**
         * Compares the view ID with each bound button in order and returns that button's 1-based
         * position as a string; for example, radio_placemen3's ID gives "3". An ID that matches no
         * button gives "".
         */
        private String  getPlacemneID(int checkedId){
            String id="";
            if (checkedId==radio_placemen1.getId()) {
                id=  "1";
            }else if(checkedId==radio_placemen2.getId()){
                id="2";
            }else if(checkedId==radio_placemen3.getId()){
                id="3"; }
            else if(checkedId==radio_placemen4.getId()) {
                id="4";
            }else if(checkedId==radio_placemen5.getId()){
                id="5";
            }else if(checkedId==radio_placemen6.getId()){
                id="6";
            }else if(checkedId==radio_placemen7.getId()){
                id="7";
            }else if(checkedId==radio_placemen8.getId()){
                id="8";
            }else if(checkedId==radio_placemen9.getId()){
                id="9";
            }else if(checkedId==radio_placemen10.getId()){
                id="10";
            }else if(checkedId==radio_placemen11.getId()){
                id="11";
            }else if(checkedId==radio_placemen12.getId()){
                id="12";
            }else if(checkedId==radio_placemen13.getId()){
                id="13";
            } else if(checkedId==radio_placemen14.getId()){
                id="14";
            }else {
                id="";
            }

            return id;
        }
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.DialogFullScreen);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_placemen, container, false);
        final RadioGroup radio_placemen=rootView.findViewById(R.id.radioGroup_placemen);
         radio_placemen1=rootView.findViewById(R.id.radio_placemen1);
         radio_placemen2=rootView.findViewById(R.id.radio_placemen2);
         radio_placemen3=rootView.findViewById(R.id.radio_placemen3);
         radio_placemen4=rootView.findViewById(R.id.radio_placemen4);
         radio_placemen5=rootView.findViewById(R.id.radio_placemen5);
         radio_placemen6=rootView.findViewById(R.id.radio_placemen6);
         radio_placemen7=rootView.findViewById(R.id.radio_placemen7);
         radio_placemen8=rootView.findViewById(R.id.radio_placemen8);
         radio_placemen9=rootView.findViewById(R.id.radio_placemen9);
         radio_placemen10=rootView.findViewById(R.id.radio_placemen10);
         radio_placemen11=rootView.findViewById(R.id.radio_placemen11);
         radio_placemen12=rootView.findViewById(R.id.radio_placemen12);
         radio_placemen13=rootView.findViewById(R.id.radio_placemen13);
         radio_placemen14=rootView.findViewById(R.id.radio_placemen14);
         // Without a bundle, the labels stay as the layout defines them. With one, roomList needs
         // at least fourteen entries, one per button.
         if(driveBundleInfo.getBundle()!=null) {
             String[] roomList = driveBundleInfo.getLifeStringArrayFromBundle("roomList");
             radio_placemen1.setText(roomList[0]);
             radio_placemen2.setText(roomList[1]);
             radio_placemen3.setText(roomList[2]);
             radio_placemen4.setText(roomList[3]);
             radio_placemen5.setText(roomList[4]);
             radio_placemen6.setText(roomList[5]);
             radio_placemen7.setText(roomList[6]);
             radio_placemen8.setText(roomList[7]);
             radio_placemen9.setText(roomList[8]);
             radio_placemen10.setText(roomList[9]);
             radio_placemen11.setText(roomList[10]);
             radio_placemen12.setText(roomList[11]);
             radio_placemen13.setText(roomList[12]);
             radio_placemen14.setText(roomList[13]);
             // An empty deviceRoomNameVal falls back to the bundle's deviceRoomName, so a name
             // already picked in this dialog takes precedence over the bundle's.
             if(driveBundleInfo.deviceRoomNameVal.isEmpty())driveBundleInfo.deviceRoomNameVal=driveBundleInfo.getLifeStringFromBundle("deviceRoomName");
             // The loop has no break, so with duplicate labels the last match wins: rooms "A",
             // "B", "A" with name "A" give "3". With no match, Configs.placemenID keeps its
             // previous value. A match past the fourteenth entry gives a value such as "15", which
             // setPlacemenID ignores.
             for (int i = 0; i < roomList.length; i++) {
                 if(roomList[i].equals(driveBundleInfo.deviceRoomNameVal)){
                     Configs.placemenID=String.valueOf(i+1);
                 }
             }
         }
            // Checking the preset button before the listener is attached keeps this setChecked
            // from counting as a user pick and dismissing the dialog at once.
            setPlacemenID(Configs.placemenID);
            radio_placemen.setOnCheckedChangeListener(radioGrouplisten);

        TextView cancel = rootView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return  rootView;
    }

    /**
     * Inverse of getPlacemneID: "1" to "14" check the matching button, and any other string leaves
     * the group as the layout set it.
     */
    private void setPlacemenID(String placemenID) {
        switch (placemenID){
            case "1":
                radio_placemen1.setChecked(true);
                break;
            case "2":
                radio_placemen2.setChecked(true);
                break;
            case "3":
                radio_placemen3.setChecked(true);
                break;
            case "4":
                radio_placemen4.setChecked(true);
                break;
            case "5":
                radio_placemen5.setChecked(true);
                break;
            case "6":
                radio_placemen6.setChecked(true);
                break;
            case "7":
                radio_placemen7.setChecked(true);
                break;
            case "8":
                radio_placemen8.setChecked(true);
                break;
            case "9":
                radio_placemen9.setChecked(true);
                break;
            case "10":
                radio_placemen10.setChecked(true);
                break;
            case "11":
                radio_placemen11.setChecked(true);
                break;
            case "12":
                radio_placemen12.setChecked(true);
                break;
            case "13":
                radio_placemen13.setChecked(true);
                break;
            case "14":
                radio_placemen14.setChecked(true);
                break;
            default:
                break;
        }

    }


}
