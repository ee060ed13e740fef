/*
 * Lets the user choose a location source and stores the choice in settings. The constructor lists
 * the built-in device only when the microedition.location.version property exists, always lists an
 * external Bluetooth device, and shows the form. runSelection then polls the launcher for commands
 * and saves the choice. For the external device it first asks for a device URL, then starts the
 * GPS provider.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class LocationForm extends Form{

    private final Command okCommand =new Command(UiStrings.ok     [AppState.languageIndex],Command.SCREEN,2);
    private final Command exitCommand  =new Command(UiStrings.exit[AppState.languageIndex],Command.SCREEN,4);
    private final Command cancelCommand=new Command(UiStrings.cancel [AppState.languageIndex],Command.SCREEN,3);

    public ChoiceGroup modeGroup;

    public boolean gpsAvailable=false;

    public LocationForm(final AppLauncher launcher) throws Exception {
        super("NavFunPro");
        this.addCommand(okCommand );
        this.addCommand(cancelCommand );
        this.addCommand(exitCommand );

        modeGroup=new ChoiceGroup(UiStrings.selectLocationDevice[AppState.languageIndex],ChoiceGroup.EXCLUSIVE);

        String locationAPIversion=System.getProperty("microedition.location.version");
        if (locationAPIversion!=null){
            gpsAvailable=true;
            modeGroup.append(UiStrings.defaultLocationDevice[AppState.languageIndex],null);
        }
        modeGroup.append(UiStrings.externalBluetoothDevice[AppState.languageIndex],null);
    
        // Settings store 1 for the built-in device and 2 for Bluetooth, so the list index is one
        // less. A stored 0 maps to the first entry. Without the Location API only the Bluetooth
        // entry exists, at index 0.
        int index=AppState.settings.locationDevice-1;
        if (index==-1)
            index=0;
        if (!gpsAvailable)
            index=0;
        modeGroup.setSelectedIndex(index,true);
        this.append(modeGroup);

        this.setCommandListener(launcher);
        AppState.show(this);
    }

    public final boolean runSelection() throws Exception{

        while(true){
            final Command c = AppState.launcher.takePendingCommand();
            // Returns false when the lifecycle value is 0 or handleExit accepts an exit; cancel
            // returns true without changing settings.
            if (AppState.lifecycle.value==0 || AppState.handleExit(c==exitCommand,this)){
                return false;
            }
            if (c==cancelCommand){
                return true;
            }
            // Without the Location API there is nothing to choose, so the loop leaves on its first
            // pass; otherwise it checks every 200 ms until OK arrives.
            if (c==okCommand || !gpsAvailable)
                break;
            Thread.sleep(200);
        }
        AppState.settings.locationDevice=modeGroup.getSelectedIndex()+1;
        // Index 0 is Bluetooth when the built-in entry is missing, so the computed value of 1 is
        // corrected to 2.
        if (!gpsAvailable){
            AppState.settings.locationDevice=2;
        }
        if (AppState.settings.locationDevice==2) {
            try {
                final InputDialog id=new InputDialog();
                final int res=id.show();
                // Result 1 stores the entered URL, or an empty string if it is null. Result 0
                // saves and returns false without starting the provider, and other results
                // continue. If the dialog throws, an error is shown and settings are still saved.
                if (res==1) {
                    String deviceUrl=id.value;
                    if (deviceUrl==null)
                        deviceUrl="";
                    AppState.settings.gpsDeviceUrl=deviceUrl;
                    if (!deviceUrl.equals(""))
                        AppState.settings.locationDevice=2;
                }
                if(res==0){
                    AppState.settings.save();
                    return false;
                }
            } catch (Exception ex) {
                AppState.showError(UiStrings.bluetoothUnavailable[AppState.languageIndex]);
            }
        }
        AppState.settings.save();
        AppState.gps.initProvider();
        return true;
    }
}
