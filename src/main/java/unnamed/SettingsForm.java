/*
 * The constructor builds one control per setting and shows the form, and runDialog then polls
 * AppState.launcher every 200 ms for a command. Save copies each choice's selected index straight
 * into the matching settings field, parses the three numeric text fields and persists
 * AppState.settings. Back returns without writing anything, and Select opens a LocationForm and
 * then comes back to this form. The order of each choice group's entries therefore defines the
 * stored integer, so reordering the appends changes what saved data means.
 */
package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Settings screen: every control starts from AppState.settings, and values are written back only on
 * Save.
 */
public final class SettingsForm extends Form
{
	private final Command saveCommand
			= new Command(UiStrings.save[AppState.languageIndex], Command.SCREEN, 1);

	private final Command backCommand
			= new Command(UiStrings.back[AppState.languageIndex], Command.SCREEN, 2);

	private final Command selectCommand
			= new Command(UiStrings.select[AppState.languageIndex], Command.SCREEN, 3);

	private final Command exitCommand
			= new Command(UiStrings.exit[AppState.languageIndex], Command.SCREEN, 4);

	private final Command menuCommand
			= new Command(UiStrings.logfile[AppState.languageIndex], Command.SCREEN, 5);

	public TextField maxTilesField;
	public ChoiceGroup mapTypeChoice;
	public ChoiceGroup unitsChoice;
	public TextField intervalField;
	public ChoiceGroup onlineChoice;
	public ChoiceGroup dashboardChoice;
	public ChoiceGroup dashboardPartsChoice;
	public ChoiceGroup contactDirectionChoice;
	public ChoiceGroup fullScreenChoice;
	public TextField trackPointsField;

	/**
	 * Stored indexes must be in range for their group (mapType 0..2, the others 0..1), or
	 * setSelectedIndex throws here.
	 */
	public SettingsForm(AppLauncher listener) throws Exception
	{
		super("NavFunPro");
		StringItem item;
		addCommand(this.saveCommand);
		addCommand(this.backCommand);
		addCommand(this.exitCommand);
		item = new StringItem("", UiStrings.select[AppState.languageIndex],
				Item.HYPERLINK);
		// The select entry runs through this item's default command, handled by AppState.launcher
		// rather than by the form's listener.
		item.setDefaultCommand(this.selectCommand);
		item.setItemCommandListener(AppState.launcher);
		addCommand(this.selectCommand);
		append(item);
		// A minimum width far wider than any screen pushes the choice groups onto their own rows.
		append(new Spacer(10000, 1));
		this.mapTypeChoice = new ChoiceGroup(UiStrings.mapType[AppState.languageIndex], ChoiceGroup.EXCLUSIVE);
		this.mapTypeChoice.append(UiStrings.googleMaps[AppState.languageIndex], null);
		this.mapTypeChoice.append(UiStrings.googleEarth[AppState.languageIndex], null);
		this.mapTypeChoice.append(UiStrings.raster[AppState.languageIndex], null);
		// Entry order fixes the stored value: 0 for the first map entry, 1 for the second and 2
		// for the raster one.
		this.mapTypeChoice.setSelectedIndex(AppState.settings.mapType, true);
		append(this.mapTypeChoice);
		this.unitsChoice = new ChoiceGroup(
				UiStrings.unitKmMi[AppState.languageIndex], ChoiceGroup.EXCLUSIVE);
		this.unitsChoice.append(UiStrings.kilometres[AppState.languageIndex], null);
		this.unitsChoice.append(UiStrings.miles[AppState.languageIndex], null);
		this.unitsChoice.setSelectedIndex(AppState.settings.distanceUnit, true);
		append(this.unitsChoice);
		this.onlineChoice = new ChoiceGroup(UiStrings.onlineOffline[AppState.languageIndex], ChoiceGroup.EXCLUSIVE);
		this.onlineChoice.append(UiStrings.offlineMode[AppState.languageIndex], null);
		this.onlineChoice.append(UiStrings.onlineMode[AppState.languageIndex], null);
		this.onlineChoice.setSelectedIndex(AppState.settings.onlineMode, true);
		append(this.onlineChoice);
		// Two characters at most, so a stored interval of 100 or more would exceed the field's
		// limit and make this constructor throw.
		this.intervalField = new TextField(UiStrings.recordingInterval[AppState.languageIndex],
				new StringBuffer().append(AppState.settings.recordingInterval).toString(), 2, TextField.NUMERIC);
		append(this.intervalField);
		this.dashboardChoice = new ChoiceGroup(UiStrings.showDashboard[AppState.languageIndex], ChoiceGroup.EXCLUSIVE);
		this.dashboardChoice.append(UiStrings.no[AppState.languageIndex], null);
		this.dashboardChoice.append(UiStrings.yes[AppState.languageIndex], null);
		this.dashboardChoice.setSelectedIndex(AppState.settings.showDashboard, true);
		append(this.dashboardChoice);
		// Flags are added as compass, altitude, coordinates, scale; runDialog reads them back by
		// these same positions, so both orders must change together.
		this.dashboardPartsChoice = new ChoiceGroup(UiStrings.configureDashboard[AppState.languageIndex], ChoiceGroup.MULTIPLE);
		this.dashboardPartsChoice.append(UiStrings.compass[AppState.languageIndex], null);
		this.dashboardPartsChoice.setSelectedIndex(0, AppState.settings.dashboardCompass);
		this.dashboardPartsChoice.append(UiStrings.altitude[AppState.languageIndex], null);
		this.dashboardPartsChoice.setSelectedIndex(1, AppState.settings.dashboardAltitude);
		this.dashboardPartsChoice.append(UiStrings.longitudeAltitude[AppState.languageIndex], null);
		this.dashboardPartsChoice.setSelectedIndex(2, AppState.settings.dashboardCoordinates);
		this.dashboardPartsChoice.append(UiStrings.scale[AppState.languageIndex], null);
		this.dashboardPartsChoice.setSelectedIndex(3, AppState.settings.dashboardScale);
		append(this.dashboardPartsChoice);
		this.contactDirectionChoice = new ChoiceGroup(UiStrings.showContactDirection[AppState.languageIndex], ChoiceGroup.EXCLUSIVE);
		this.contactDirectionChoice.append(UiStrings.no[AppState.languageIndex], null);
		this.contactDirectionChoice.append(UiStrings.yes[AppState.languageIndex], null);
		this.contactDirectionChoice.setSelectedIndex(AppState.settings.showContactDirection, true);
		append(this.contactDirectionChoice);
		// At most 4 digits, so a stored track point limit above 9999 would not fit.
		this.trackPointsField = new TextField(UiStrings.trackPointsHint[AppState.languageIndex],
				new StringBuffer().append(AppState.settings.maxTrackPoints).toString(), 4, TextField.NUMERIC);
		append(this.trackPointsField);
		this.fullScreenChoice = new ChoiceGroup(
				UiStrings.fullScreen[AppState.languageIndex], ChoiceGroup.EXCLUSIVE);
		this.fullScreenChoice.append(UiStrings.no[AppState.languageIndex], null);
		this.fullScreenChoice.append(UiStrings.yes[AppState.languageIndex], null);
		this.fullScreenChoice.setSelectedIndex(AppState.settings.fullScreen, true);
		append(this.fullScreenChoice);
		// Seven digits allow up to 9999999 stored tiles.
		this.maxTilesField = new TextField(UiStrings.maxStoredTilesHint[AppState.languageIndex],
				new StringBuffer().append(AppState.settings.maxTiles).toString(), 7, TextField.NUMERIC);
		append(this.maxTilesField);
		// runDialog reads commands from AppState.launcher.takePendingCommand rather than from this
		// listener argument.
		setCommandListener(listener);
		AppState.show(this);
	}

	public final boolean runDialog() throws Exception {
		AppLauncher launcher;
		boolean[] flags;
		launcher = AppState.launcher;
		for (;;) {
			Command command = launcher.takePendingCommand();
			// The lifecycle check comes before the exit check, so a shutdown returns false without
			// consulting handleExit.
			if (AppState.lifecycle.value == 0) {
				return false;
			}
			if (AppState.handleExit(command == this.exitCommand, this)) {
				return false;
			}
			// Back leaves AppState.settings untouched, so edits made on the form are dropped.
			if (command == this.backCommand) {
				return true;
			}
			if (command == this.menuCommand) {
				AppState.showMessage(UiStrings.registrationDetailsHelp[AppState.languageIndex]);
			}
			if (command == this.saveCommand) {
				// Set to 1 when the online choice differs from the stored mode, so the restart
				// notice is shown only for an actual change.
				int onlineChanged = 0;
				// An exclusive group always has one selection, so these indexes stay within 0..2
				// or 0..1 and fit the constructor's setSelectedIndex calls the next time the form
				// opens.
				AppState.settings.distanceUnit = this.unitsChoice
						.getSelectedIndex();
				AppState.settings.mapType = this.mapTypeChoice
						.getSelectedIndex();
				AppState.settings.showDashboard = this.dashboardChoice.getSelectedIndex();
				AppState.settings.showContactDirection = this.contactDirectionChoice.getSelectedIndex();
				AppState.settings.fullScreen = this.fullScreenChoice
						.getSelectedIndex();
				int selectedIndex = this.onlineChoice.getSelectedIndex();
				System.out
						.println(new StringBuffer().append("si=").append(selectedIndex)
								.append(" MyConstants.MYSTORAGE_GENERIC.start_online=")
								.append(AppState.settings.onlineMode).toString());
				if (selectedIndex != AppState.settings.onlineMode) {
					AppState.settings.onlineMode = selectedIndex;
					onlineChanged = 1;
				}
				// An empty or non-numeric field throws here and the old value stays, since the
				// assignment never happens.
				try {
					AppState.settings.maxTiles = Integer
							.parseInt(this.maxTilesField.getString());
				} catch (Exception e) {
				}
				try {
					AppState.settings.maxTrackPoints = Integer
							.parseInt(this.trackPointsField
									.getString());
					// Negative input such as -5 becomes 0, and 0 stays 0.
					if (AppState.settings.maxTrackPoints <= 0) {
						AppState.settings.maxTrackPoints = 0;
					}
					// Runs only when the new limit parsed, so trim sees the value just stored.
					AppState.trackLog.trim();
				} catch (Exception e) {
				}
				try {
					AppState.settings.recordingInterval = Integer
							.parseInt(this.intervalField.getString());
					// The interval is kept at 1 or more: entering 0 stores 1.
					if (AppState.settings.recordingInterval <= 0) {
						AppState.settings.recordingInterval = 1;
					}
				} catch (Exception e) {
				}
				// Sized to the four flag entries, because getSelectedFlags needs an array at least
				// as long as the group.
				flags = new boolean[4];
				this.dashboardPartsChoice.getSelectedFlags(flags);
				AppState.settings.dashboardCompass = flags[0];
				AppState.settings.dashboardAltitude = flags[1];
				AppState.settings.dashboardCoordinates = flags[2];
				AppState.settings.dashboardScale = flags[3];
				AppState.settings.save();
				// Shown only after the new settings have been saved.
				if (onlineChanged != 0)
					AppState.showMessage(UiStrings.restartNotice[AppState.languageIndex]);
				AppState.settings.save();
				return true;
			}
			if (command == this.selectCommand) {
				LocationForm form = new LocationForm(AppState.launcher);
				// A false result from the location form ends this dialog with false; otherwise
				// this form is shown again, because the location form had taken the display.
				if (!form.runSelection()) {
					return false;
				}

				AppState.show(this);
			}
			// 200 ms between polls; a command taken but not matched above is dropped.
			Thread.sleep(200L);
		}
	}
}
