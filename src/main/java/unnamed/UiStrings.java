/*
 * Holds the English user-interface texts as static fields, each a one-element String array whose
 * slot [0] populateStrings fills; the two wind tables are arrays of such arrays. Before
 * populateStrings runs, the slots read null, so it has to be called before any text is displayed.
 * The array references are final but their contents are not, so code that keeps a field sees
 * whatever was last written to [0]. Some texts are templates carrying a %x% marker for a value.
 * Others are prefixes or suffixes whose leading or trailing spaces keep an appended value apart.
 */
package unnamed;

public final class UiStrings {

	public final static String[] addToFavourites = new String[1];

	public final static String[] sendFavouriteMessage = new String[1];

	public final static String[] englishLabel = new String[1];

	public final static String[] languageLabel = new String[1];

	public final static String[] addMessage = new String[1];

	public final static String[] messageAdded = new String[1];

	public final static String[] connect = new String[1];

	public final static String[] exit = new String[1];

	/**
	 * logfile is declared before confirmExit but assigned after it in populateStrings; that order
	 * has no effect, because each assignment writes only its own field's slot.
	 */
	public final static String[] logfile = new String[1];

	public final static String[] confirmExit = new String[1];

	public final static String[] emailAddress = new String[1];

	public final static String[] passwordPrompt = new String[1];

	public final static String[] connecting = new String[1];

	public final static String[] registerNewEmail = new String[1];

	public final static String[] closeSession = new String[1];

	public final static String[] invite = new String[1];

	public final static String[] sendMessage = new String[1];

	public final static String[] sendMessageMenuHint = new String[1];

	public final static String[] send = new String[1];

	public final static String[] emoticons = new String[1];

	public final static String[] cancel = new String[1];

	public final static String[] messageHint = new String[1];

	public final static String[] iSay = new String[1];

	public final static String[] deleteBuddy = new String[1];

	public final static String[] addBuddy = new String[1];

	/**
	 * deletePrefix ends in a space for the same reason, so appending "item" gives "Delete item".
	 */
	public final static String[] deletePrefix = new String[1];

	public final static String[] deleteAll = new String[1];

	public final static String[] inputBuddyEmailPrompt = new String[1];

	/**
	 * isOfflineSuffix starts with a space because it goes after a value, e.g. "buddy1" +
	 * isOfflineSuffix[0] reads "buddy1 is offline.".
	 */
	public final static String[] isOfflineSuffix = new String[1];

	public final static String[] chatSessionFailed = new String[1];

	/**
	 * errorPrefix and loginErrorPrefix end in ": ", so an appended message such as "timeout" reads
	 * "Error: timeout".
	 */
	public final static String[] errorPrefix = new String[1];

	public final static String[] loginErrorPrefix = new String[1];

	public final static String[] addPhoto = new String[1];

	public final static String[] subject = new String[1];

	public final static String[] body = new String[1];

	public final static String[] no = new String[1];

	public final static String[] yes = new String[1];

	public final static String[] select = new String[1];

	public final static String[] invitationFailed = new String[1];

	public final static String[] addBuddyFailed = new String[1];

	/**
	 * addingBuddyPrefix also ends in ": " and is completed by whatever is appended after it.
	 */
	public final static String[] addingBuddyPrefix = new String[1];

	public final static String[] newBuddiesFound = new String[1];

	public final static String[] startingSession = new String[1];

	/**
	 * chatSessionWillClose begins with a space and is wrapped in parentheses, so it reads as a
	 * remark appended to another sentence rather than as a text on its own.
	 */
	public final static String[] chatSessionWillClose = new String[1];

	public final static String[] connectionLost = new String[1];

	public final static String[] back = new String[1];

	/**
	 * advertisementPrefix ends in ": ", leaving the advertisement text to be appended after it.
	 */
	public final static String[] advertisementPrefix = new String[1];

	public final static String[] ok = new String[1];

	public final static String[] warning = new String[1];

	public final static String[] waitingForChatSession = new String[1];

	public final static String[] waitingForInvitation = new String[1];

	public final static String[] help = new String[1];

	public final static String[] mapRetrievalFailed = new String[1];

	public final static String[] infoNotAvailable = new String[1];

	public final static String[] retrievingInfo = new String[1];

	public final static String[] retrievingInfoTip = new String[1];

	/**
	 * The four lastUpdate texts carry a %x% marker for the count, and the number must be put in
	 * its place before display, e.g. 3 in lastUpdateHours gives "Last update 3 hours ago". There
	 * is one field per unit, so days, hours, minutes and seconds can each be worded separately.
	 */
	public final static String[] lastUpdateDays = new String[1];

	public final static String[] lastUpdateHours = new String[1];

	public final static String[] lastUpdateMinutes = new String[1];

	public final static String[] lastUpdateSeconds = new String[1];

	public final static String[] settings = new String[1];

	/**
	 * Three choices for the location source follow: no device, the default location device and an
	 * external Bluetooth device.
	 */
	public final static String[] selectLocationDevice = new String[1];

	public final static String[] noLocationDevice = new String[1];

	public final static String[] defaultLocationDevice = new String[1];

	public final static String[] externalBluetoothDevice = new String[1];

	public final static String[] loadingResources = new String[1];

	public final static String[] whereAmI = new String[1];

	public final static String[] locationSignalLost = new String[1];

	public final static String[] bluetoothGps = new String[1];

	/**
	 * gpsSetupHelp tells the user to choose cancel or search, so its wording must stay in step
	 * with the cancel and search labels if those are renamed.
	 */
	public final static String[] gpsSetupHelp = new String[1];

	public final static String[] searching = new String[1];

	public final static String[] foundDevices = new String[1];

	public final static String[] selectYourDevice = new String[1];

	/**
	 * checkingDevice ends with a space, leaving room for a device name to be appended.
	 */
	public final static String[] checkingDevice = new String[1];

	public final static String[] deviceNotGpsCompatible = new String[1];

	public final static String[] search = new String[1];

	public final static String[] searchBluetoothGps = new String[1];

	public final static String[] savingSettings = new String[1];

	public final static String[] noDevicesFound = new String[1];

	public final static String[] bluetoothConnectionLost = new String[1];

	public final static String[] notAvailable = new String[1];

	public final static String[] loading = new String[1];

	/**
	 * trackMe and trackMeTitle hold the same text but are separate fields, so one can be reworded
	 * without the other.
	 */
	public final static String[] trackMe = new String[1];
	
	public final static String[] disableTrackMe = new String[1];

	public final static String[] trackMode = new String[1];

	public final static String[] mapType = new String[1];

	public final static String[] googleMaps = new String[1];

	public final static String[] googleEarth = new String[1];

	public final static String[] raster = new String[1];

	public final static String[] maps = new String[1];

	public final static String[] network = new String[1];

	public final static String[] msnNetwork = new String[1];

	public final static String[] yahooNetwork = new String[1];
	
	public final static String[] nickname = new String[1];

	/**
	 * receiveLocationFromBuddies titles a setting whose two options are notifyOnLocation and
	 * doNotNotify. doNotNotify quotes the texts of maps and whereIsBuddy, so renaming either of
	 * those leaves it referring to the old names.
	 */
	public final static String[] receiveLocationFromBuddies = new String[1];
	
	public final static String[] notifyOnLocation = new String[1];
	
	public final static String[] doNotNotify = new String[1];
	
	public final static String[] whereIsBuddy = new String[1];
	
	/**
	 * flushCache is the action label and flushCacheConfirm the matching question; they differ only
	 * by the question mark.
	 */
	public final static String[] flushCache = new String[1];
	
	public final static String[] flushCacheConfirm = new String[1];
	
	/**
	 * The five selectRecent labels differ only in their last word, which names the input they
	 * refer to: text, body, to, business or address.
	 */
	public final static String[] selectRecentText = new String[1];
	
	public final static String[] selectRecentBody = new String[1];
	
	public final static String[] selectRecentTo = new String[1];
	
	public final static String[] selectRecentBusiness = new String[1];
	
	public final static String[] selectRecentAddress = new String[1];
	
	/**
	 * find is the general label, and the entries after it name the kinds of lookup, including
	 * reverse address lookup.
	 */
	public final static String[] find = new String[1];
	
	public final static String[] findBusiness = new String[1];
	
	public final static String[] nearbyWikipedia = new String[1];
	
	public final static String[] nearbyWeather = new String[1];
	
	public final static String[] findAddress = new String[1];
	
	public final static String[] findReverseAddress = new String[1];
	
	/**
	 * addressExample and businessExample carry a sample entry in parentheses inside the prompt
	 * text.
	 */
	public final static String[] addressExample = new String[1];
	
	public final static String[] businessExample = new String[1];
	
	/**
	 * radiusKm and radiusMi are the same prompt in each distance unit, matching the kilometres and
	 * miles choices further down.
	 */
	public final static String[] radiusKm = new String[1];
	
	public final static String[] radiusMi = new String[1];
	
	/**
	 * mapKeysHelp lists key numbers as plain text, so any change to what those keys do has to be
	 * copied into this text by hand.
	 */
	public final static String[] mapKeysHelp = new String[1];
	
	/**
	 * kilometres and miles are the long names used to label a unit choice, and km and mi are the
	 * short forms suited to follow a number; unitKmMi titles that choice.
	 */
	public final static String[] kilometres = new String[1];
	
	public final static String[] km = new String[1];
	
	public final static String[] miles = new String[1];
	
	public final static String[] mi = new String[1];
	
	public final static String[] unitKmMi = new String[1];
	
	public final static String[] detailsHint = new String[1];
	
	/**
	 * addressPrefix, phonePrefix, ratingPrefix and lastReviewPrefix each end in ": ". ratingPrefix
	 * states the 1..5 range in the label itself, so a rating of 4 reads "Rating (1..5): 4".
	 */
	public final static String[] addressPrefix = new String[1];
	
	public final static String[] phonePrefix = new String[1];
	
	public final static String[] ratingPrefix = new String[1];
	
	public final static String[] lastReviewPrefix = new String[1];
	
	public final static String[] dial = new String[1];
	
	public final static String[] from = new String[1];
	
	/**
	 * registrationDetailsHelp states a default pincode and a default upload interval inside the
	 * text; nothing here ties those numbers to code, so a changed default needs this text changed
	 * by hand.
	 */
	public final static String[] registrationDetailsHelp = new String[1];
	
	/**
	 * This and the other ...Message texts below are templates where %x% stands for the rejected
	 * value, e.g. "a@b" in invalidEmailMessage gives "a@b is not a valid Email address".
	 */
	public final static String[] emailExistsMessage = new String[1];
	
	public final static String[] invalidEmailMessage = new String[1];
	
	public final static String[] invalidPasswordMessage = new String[1];
	
	public final static String[] invalidNicknameMessage = new String[1];
	
	/**
	 * nicknameExistsMessage has the same text as emailExistsMessage; they stay separate fields so
	 * each can be reworded alone.
	 */
	public final static String[] nicknameExistsMessage = new String[1];
	
	public final static String[] incorrectPincodeMessage = new String[1];

	public final static String[] incorrectPincodeFormatMessage = new String[1];
	
	public final static String[] notInBuddyListMessage = new String[1];
	
	public final static String[] alreadyInBuddyListMessage = new String[1];
	
	public final static String[] doesNotExistMessage = new String[1];
	
	/**
	 * serverErrorMessage takes the code through %x%, while cannotReachServer further down ends in
	 * "code: " with no marker, so there the code is appended instead.
	 */
	public final static String[] serverErrorMessage = new String[1];
	
	public final static String[] newUser = new String[1];
	
	public final static String[] existingUser = new String[1];
	
	public final static String[] registrationStepOneHelp = new String[1];
	
	/**
	 * licenseKeyHint says the field may be left empty. invalidLicenseMessage then spells out the
	 * limits as plain text: a 30-minute run and pincode 0000.
	 */
	public final static String[] licenseKeyHint = new String[1];
	
	public final static String[] invalidLicenseMessage = new String[1];
	
	public final static String[] checkingLocationDevice = new String[1];

	public final static String[] locationDeviceNotReady = new String[1];
	
	public final static String[] continuePreviousTrack = new String[1];
	
	public final static String[] trackMeTitle = new String[1];
	
	/**
	 * startRecording and stopRecording are paired labels, and stopRecordingConfirm is the question
	 * for the stopping one.
	 */
	public final static String[] startRecording = new String[1];
	
	public final static String[] stopRecording = new String[1];
	
	public final static String[] stopRecordingConfirm = new String[1];
	
	public final static String[] cannotReachServer = new String[1];
	
	/**
	 * altitudeMeters and altitudeFeet end in a colon with no space, so a value appended directly
	 * sits against it unless a space is added.
	 */
	public final static String[] altitudeMeters = new String[1];

	public final static String[] altitudeFeet = new String[1];

	/**
	 * kmPerHour and miPerHour are bare unit symbols meant to follow a speed value.
	 */
	public final static String[] kmPerHour = new String[1];
	
	public final static String[] miPerHour= new String[1];
	
	/**
	 * toPrefix ends with ": " so a recipient can follow it.
	 */
	public final static String[] toPrefix = new String[1];
	
	public final static String[] chatHelpAddBuddy = new String[1];
	
	public final static String[] sendMessageHint = new String[1];
	
	/**
	 * sendMessageKeysHelp, like mapKeysHelp and altitudeGraphHelp, begins with a newline and lists
	 * one key per line after a blank line.
	 */
	public final static String[] sendMessageKeysHelp = new String[1];
	
	public final static String[] buddyAdded = new String[1];
	
	public final static String[] buddyRemoved = new String[1];

	/**
	 * buddyNicknameHint and buddyPincodeHint prompt for a buddy's details, and addBuddyHelp
	 * explains when a buddy's pincode is needed.
	 */
	public final static String[] buddyNicknameHint = new String[1];
	
	public final static String[] buddyPincodeHint = new String[1];
	
	public final static String[] addBuddyHelp = new String[1];
	
	public final static String[] altitudeGraphHelp = new String[1];
	
	/**
	 * pincodeHint states that a pincode works only with a valid license key, which matches
	 * invalidLicenseMessage, whose text says the pincode is set to 0000.
	 */
	public final static String[] pincodeHint = new String[1];
	
	public final static String[] waypointNameHint = new String[1];
	
	/**
	 * waypointPrefix and distanceLabel end in a space and distancePrefix ends in ": ", so a name
	 * or distance appended after them stays separated.
	 */
	public final static String[] waypointPrefix = new String[1];
	
	public final static String[] distancePrefix = new String[1];
	
	public final static String[] distanceLabel = new String[1];
	
	/**
	 * setTargetStraight and setTargetDirections are two ways of setting a target, a straight line
	 * or directions, told apart by the text in parentheses.
	 */
	public final static String[] setTargetStraight = new String[1];
	
	public final static String[] setTargetDirections = new String[1];
	
	/**
	 * noTarget, details and edit also end in a space, ready for a value to be appended.
	 */
	public final static String[] noTarget = new String[1];
	
	public final static String[] details = new String[1];
	
	public final static String[] edit = new String[1];
	
	public final static String[] buddyList = new String[1];
	
	/**
	 * continueOfflinePrompt spells out in its own text what answering No leads to.
	 */
	public final static String[] continueOfflinePrompt = new String[1];
	
	public final static String[] trackNotSavedNote = new String[1];
	
	public final static String[] pointsOfInterest = new String[1];
	
	public final static String[] whereIsThis = new String[1];
	
	public final static String[] addWaypoint = new String[1];
	
	public final static String[] save = new String[1];
	
	public final static String[] load = new String[1];
	
	public final static String[] areYouSure = new String[1];
	
	public final static String[] name = new String[1];
	
	/**
	 * parentDirectory holds "..", the usual name for the directory one level up in a listing.
	 */
	public final static String[] parentDirectory = new String[1];
	
	public final static String[] reading = new String[1];
	
	/**
	 * windSpeedLabel gives the unit as Beaufort (Bft.), the scale by which windSpeedNames below is
	 * indexed.
	 */
	public final static String[] windSpeedLabel = new String[1];
	
	/**
	 * There is one row per Beaufort number, 0 to 12, and each row is a one-element array like the
	 * other fields, so windSpeedNames[8][0] is "8 (Gale)"; an index above 12 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public final static String[][] windSpeedNames = new String[13][1];
	
	/**
	 * Eight compass points run clockwise from North at index 0, so index 2 is East and 4 is South.
	 * Each text begins with a space and sits in parentheses, ready to follow a degree value.
	 */
	public final static String[][] windDirectionNames = new String[8][1];
	
	public final static String[] windDirectionLabel = new String[1];
	
	/**
	 * temperatureLabel names degrees Celsius, so a value shown after it has to be in that unit.
	 */
	public final static String[] temperatureLabel = new String[1];
	
	public final static String[] bluetoothUnavailable = new String[1];
	
	/**
	 * maxStoredTilesHint explains the trade-off of the tile limit: lower it after memory or
	 * unexpected errors, raise it for speed.
	 */
	public final static String[] maxStoredTilesHint = new String[1];
	
	public final static String[] recordingInterval = new String[1];
	
	/**
	 * onlineOffline titles a two-way setting whose options are onlineMode and offlineMode, and
	 * restartNotice tells the user that such changes take effect only after a restart.
	 */
	public final static String[] onlineOffline = new String[1];
	
	public final static String[] onlineMode = new String[1];
	
	public final static String[] offlineMode = new String[1];
	
	public final static String[] restartNotice = new String[1];
	
	/**
	 * The dashboard labels are followed by the names of items it can show: compass, altitude,
	 * longitude and altitude, and scale.
	 */
	public final static String[] showDashboard = new String[1];
	
	public final static String[] configureDashboard = new String[1];
	
	public final static String[] compass = new String[1];
	
	public final static String[] altitude = new String[1];
	
	public final static String[] longitudeAltitude = new String[1];
	
	public final static String[] scale = new String[1];
	
	public final static String[] showContactDirection = new String[1];
	
	/**
	 * trackPointsHint, like maxStoredTilesHint, asks the user to lower a number to gain
	 * performance.
	 */
	public final static String[] trackPointsHint = new String[1];
	
	public final static String[] trialExpired = new String[1];
	
	public final static String[] notEnoughPoints = new String[1];
	
	public final static String[] fullScreen = new String[1];
	
	/**
	 * resetLocationDevice is the action label, and locationDeviceReset is the past-tense message
	 * for the same action.
	 */
	public final static String[] resetLocationDevice = new String[1];
	
	public final static String[] locationDeviceReset = new String[1];
	
	/**
	 * Writes the English text into slot [0] of each label and into every row of the two wind
	 * tables; running it again rewrites the same values.
	 */
	public static void populateStrings() {
		// Assignment order here has no effect on the result, because each line writes only its own
		// field's slot; the grouping only loosely follows the declarations.
		UiStrings.englishLabel[0] = "English";
		UiStrings.languageLabel[0] = "Language";
		UiStrings.addToFavourites[0] = "Add to favourites";
		UiStrings.sendFavouriteMessage[0] = "Send favourite message";
		UiStrings.addMessage[0] = "Add message";
		UiStrings.messageAdded[0] = "Message has been added";
		UiStrings.connect[0] = "Connect";
		UiStrings.exit[0] = "Exit";
		UiStrings.confirmExit[0] = "Are you sure you want to Exit?";
		UiStrings.logfile[0] = "Logfile";
		UiStrings.connecting[0] = "Connecting";
		UiStrings.registerNewEmail[0] = "register new Email";
		UiStrings.closeSession[0] = "Close session";
		UiStrings.invite[0] = "Invite";
		UiStrings.sendMessage[0] = "Send message";
		UiStrings.sendMessageMenuHint[0] = "See the menu for sending messages...";
		UiStrings.send[0] = "Send!";
		UiStrings.emoticons[0] = "Emoticons";
		UiStrings.cancel[0] = "Cancel";
		UiStrings.messageHint[0] = "Message...";
		UiStrings.iSay[0] = "I say: ";
		UiStrings.deleteBuddy[0] = "Delete buddy";
		UiStrings.addBuddy[0] = "Add buddy";
		UiStrings.deletePrefix[0] = "Delete ";
		UiStrings.deleteAll[0] = "Delete All";
		UiStrings.inputBuddyEmailPrompt[0] = "Input email address of new buddy";
		UiStrings.isOfflineSuffix[0] = " is offline.";
		UiStrings.chatSessionFailed[0] = "Creating new chat-session failed";
		UiStrings.errorPrefix[0] = "Error: ";
		UiStrings.loginErrorPrefix[0] = "Login error: ";
		UiStrings.addPhoto[0] = "Add photo";
		UiStrings.subject[0] = "Subject";
		UiStrings.body[0] = "Body";
		UiStrings.no[0] = "No";
		UiStrings.yes[0] = "Yes";
		UiStrings.select[0] = "Select";
		UiStrings.invitationFailed[0] = "Invitation failed";
		UiStrings.addBuddyFailed[0] = "Adding new buddy failed";
		UiStrings.addingBuddyPrefix[0] = "Adding new buddy: ";
		UiStrings.newBuddiesFound[0] = "New buddies found";
		UiStrings.startingSession[0] = "Starting new session";
		UiStrings.chatSessionWillClose[0] = " (Current chat session will be closed)";
		UiStrings.connectionLost[0] = "Connection with server lost. Try again later."; 
		UiStrings.back[0] = "Back";
		UiStrings.advertisementPrefix[0] = "Advertisement: ";	 
		UiStrings.ok[0] = "Ok";
		UiStrings.warning[0] = "Warning";
		UiStrings.waitingForChatSession[0] = "Waiting for new chat-session";
		UiStrings.waitingForInvitation[0] = "Waiting for invitation";
		UiStrings.help[0] = "Help";
		// Embedded \n characters lay out the help text: the leading one leaves a blank first line,
		// and \n\n puts a blank line before the key list.
		UiStrings.mapKeysHelp[0] = "\nUse the following keys:\n\n1: Zoom in\n7: Zoom out\n2: Turn on/off dashboard\n3: Go to next screens like: Waypoints, Altitude screen, Chatting\n9: Go to previous screen\n";
		UiStrings.mapRetrievalFailed[0] = "Cannot retrieve a google map, because of network problems.";
		UiStrings.infoNotAvailable[0] = "Info not available.";
		UiStrings.retrievingInfo[0] = "Retrieving info";
		UiStrings.retrievingInfoTip[0] = "Retrieving info. Tip: Use '2' to swap between directions and compass.";
		UiStrings.lastUpdateDays[0] = "Last update %x% days ago";
		UiStrings.lastUpdateHours[0] = "Last update %x% hours ago";
		UiStrings.lastUpdateMinutes[0] = "Last update %x% minutes ago";
		UiStrings.lastUpdateSeconds[0] = "Last update %x% seconds ago";
		UiStrings.settings[0] = "Settings";
		UiStrings.selectLocationDevice[0] = "Select location device";
		UiStrings.noLocationDevice[0] = "No location device";
		UiStrings.defaultLocationDevice[0] = "Default location device (JSR-179)";
		UiStrings.externalBluetoothDevice[0] = "External bluetooth device";
		UiStrings.receiveLocationFromBuddies[0] = "Receive location from buddies";
		UiStrings.notifyOnLocation[0] = "Notify me when I receive a location from a buddy";
		UiStrings.doNotNotify[0] = "Do not notify. I check myself using 'Maps!' or 'Where is buddy'.";
		UiStrings.whereIsBuddy[0] = "Where is buddy?";
		UiStrings.maps[0] = "Maps!";
		UiStrings.loadingResources[0] = "Loading resources";
		UiStrings.whereAmI[0] = "Where am I?";
		UiStrings.locationSignalLost[0] = "Location signal lost"; 
		UiStrings.bluetoothGps[0] = "Bluetooth GPS";
		UiStrings.gpsSetupHelp[0] = "Select cancel if NavFunPro is working well with your GPS device, else turn on your bluetooth GPS and select search.";
		UiStrings.searching[0] = "Searching";
		UiStrings.foundDevices[0] = "Found devices";
		UiStrings.selectYourDevice[0] = "Select your device";
		UiStrings.checkingDevice[0] = "Checking device ";
		UiStrings.deviceNotGpsCompatible[0] = "Device is not GPS compatible";
		UiStrings.bluetoothConnectionLost[0] = "Connection with Bluetooth device lost";
		UiStrings.search[0] = "Search";
		UiStrings.searchBluetoothGps[0] = "Search for bluetooth GPS device";
		UiStrings.noDevicesFound[0] = "No devices found";
		UiStrings.notAvailable[0] = "not available";
		UiStrings.loading[0] = "loading...";
		UiStrings.savingSettings[0] = "Saving settings and maps";
		UiStrings.trackMe[0] = "Track me";
		UiStrings.disableTrackMe[0] = "Disable track me";
		UiStrings.trackMode[0] = "track mode";
		UiStrings.mapType[0] = "Map type";
		UiStrings.googleMaps[0] = "Google Maps";
		UiStrings.googleEarth[0] = "Google Earth";
		UiStrings.raster[0] = "Raster";
		UiStrings.network[0] = "network";
		UiStrings.msnNetwork[0] = "MSN (Windows Live Messenger)";
		UiStrings.yahooNetwork[0] = "Yahoo! Messenger";
		UiStrings.emailAddress[0] = "Email address";
		UiStrings.passwordPrompt[0] = "password (choose your own password)";
		UiStrings.pincodeHint[0] = "pincode (only buddies that know your pincode can see you). Works only with a valid licensekey.";
		UiStrings.nickname[0] = "Nickname";
		UiStrings.flushCache[0] = "Flush Cache";
		UiStrings.flushCacheConfirm[0] = "Flush Cache?";
		UiStrings.selectRecentText[0] = "Select recent text";
		UiStrings.selectRecentBody[0] = "Select recent body";
		UiStrings.selectRecentTo[0] = "Select recent to";
		UiStrings.selectRecentBusiness[0] = "Select recent business";
		UiStrings.selectRecentAddress[0] = "Select recent address";
		UiStrings.find[0] = "Find";
		UiStrings.findBusiness[0] = "Find business";
		UiStrings.nearbyWikipedia[0] = "Nearby wikipedia";
		UiStrings.nearbyWeather[0] = "Nearby weather";
		UiStrings.findAddress[0] = "Find address";
		UiStrings.findReverseAddress[0] = "Find reverse address";
		UiStrings.addressExample[0] = "Address (example: 701 First Street,Sunnyvale,CA)";
		UiStrings.businessExample[0] = "Business (example: Dentist)";
		UiStrings.radiusKm[0] = "Radius (km)";
		UiStrings.radiusMi[0] = "Radius (mi)";
		UiStrings.kilometres[0] = "Kilometres (km)";
		UiStrings.km[0] = "km";
		UiStrings.kmPerHour[0] = "km/h";
		UiStrings.miPerHour[0] = "mi/h";
		UiStrings.miles[0] = "Miles (mi)";
		UiStrings.mi[0] = "mi";
		UiStrings.unitKmMi[0] = "Unit (km/mi)";
		UiStrings.altitudeMeters[0] = "Alt (m):";
		UiStrings.altitudeFeet[0] = "Alt (ft):";
		UiStrings.detailsHint[0] = "Select ok-button for more details.";
		UiStrings.addressPrefix[0] = "Address: ";
		UiStrings.phonePrefix[0] = "Phone: ";
		UiStrings.ratingPrefix[0] = "Rating (1..5): ";
		UiStrings.lastReviewPrefix[0] = "Last Review: ";
		UiStrings.dial[0] = "Dial";
		UiStrings.from[0] = "From";
		
		UiStrings.invalidEmailMessage[0] = "%x% is not a valid Email address";
	    UiStrings.emailExistsMessage[0] = "%x% already exists";
		UiStrings.invalidPasswordMessage[0] = "%x% is not a valid password";
		UiStrings.invalidNicknameMessage[0] = "%x% is not a valid nickname";
		UiStrings.nicknameExistsMessage[0] = "%x% already exists";
		UiStrings.doesNotExistMessage[0] = "%x% does not exist";
		UiStrings.incorrectPincodeMessage[0] = "pincode %x% not correct";
		UiStrings.incorrectPincodeFormatMessage[0] = "pincode %x% not correct format";
		UiStrings.notInBuddyListMessage[0] = "%x% is not in your list";
		UiStrings.alreadyInBuddyListMessage[0] = "%x% is already in your list";
		UiStrings.serverErrorMessage[0] = "Server error, code=%x%";
		UiStrings.newUser[0] = "I'm a new user";
		UiStrings.existingUser[0] = "I  already have a username";

		// help texts
		UiStrings.registrationStepOneHelp[0] = "This is step 1 of the registration." +
			" Fill in your email address and password." +
			" Optionally fill in your complete name" +
			" and the country you are from.";
		// The pieces are joined with + into one String, so each piece must carry its own leading
		// space or \n, or the words of adjacent pieces run together.
		UiStrings.registrationDetailsHelp[0] = "Set your details:\n"
			+ "\n- Nickname: This is how others see you on their map.\n"
			+ "- Pincode: The default pincode is 0000 and makes you public"
			+ " to the world.If you want more privacy you can change"
			+ " the pincode. Now only buddies that know your pincode"
			+ " can track you.\n- Upload interval(s): Indicates at what interval"
			+ " you want to upload your position to the trackme server."
			+ " Default value is 10.";

		UiStrings.licenseKeyHint[0] = "License key (leavy empty when you have none)"; 
		// Each later piece starts with a space so the three sentences stay apart once joined.
		UiStrings.invalidLicenseMessage[0] = "License key not valid." +
				" Program shuts down after 30 minutes. But you can restart it."
				+ " Pincode set to 0000.";
		UiStrings.checkingLocationDevice[0] = "Checking location device";
		UiStrings.locationDeviceNotReady[0] = "Location device not ready";
		UiStrings.continuePreviousTrack[0] = "Continue previous track?";
		UiStrings.trackMeTitle[0] = "Track me";
		UiStrings.startRecording[0] = "Start recording track";
		UiStrings.stopRecording[0] = "Stop recording track";
		UiStrings.stopRecordingConfirm[0] = "Stop recording this track?";
		UiStrings.cannotReachServer[0] = "Cannot reach server, code: ";
		UiStrings.toPrefix[0] = "to: ";
		UiStrings.chatHelpAddBuddy[0] = "Before chatting, add a buddy using the 'Add Buddy' menu-item";
		UiStrings.sendMessageHint[0] = "Press ok to send a message. Press down to select buddy";
		UiStrings.sendMessageKeysHelp[0] = "\nHere you can send a message to another buddy. Use the option 'Add Buddy' to add new buddies. For the rest, use the following keys:\n\narrow down: Select a buddy to send a message to\nok: Send a message\n3: Go to next screen\n9: Go to previous screen\n";
		UiStrings.buddyAdded[0] = "Buddy has been added";
		UiStrings.buddyRemoved[0] = "Buddy has been removed";
		UiStrings.buddyNicknameHint[0] = "Nickname of buddy";
		UiStrings.buddyPincodeHint[0] = "Pincode of buddy";
		UiStrings.addBuddyHelp[0] = "\nAdd the Email address of the buddy you want to add.\n\nSome buddies have protected themselves with a pincode, in that case ask your buddy for the pincode.";
		UiStrings.altitudeGraphHelp[0] = "\nShows an altitude graph of your track. Use the following keys\n\narrow left/right: Move through your track\n1: Zoom in\n7: Zoom out\n3: Go to next screen\n9: Go to previous screen\n";
		UiStrings.waypointNameHint[0] = "Name of waypoint";
		UiStrings.waypointPrefix[0] = "Waypoint ";
		UiStrings.distancePrefix[0] = "Distance: ";
		UiStrings.distanceLabel[0] = "Distance ";
		UiStrings.setTargetStraight[0] = "Set as target (straight line)";
		UiStrings.setTargetDirections[0] = "Set as target (Google directions)";
		UiStrings.noTarget[0] = "no target ";
		UiStrings.details[0] = "Details ";
		UiStrings.edit[0] = "Edit ";
		UiStrings.buddyList[0] = "Buddy list";
		UiStrings.continueOfflinePrompt[0] = "Continue working offline?"
			+ " (If you choose No you return to the login menu and can retry to login.)";
		UiStrings.trackNotSavedNote[0] = "Note: Your track is not saved to the trackonline server.";
		
		UiStrings.pointsOfInterest[0] = "Points of interest";
		UiStrings.whereIsThis[0] = "Where is this?";
		UiStrings.addWaypoint[0] = "Add waypoint";
		UiStrings.save[0] = "Save";
		UiStrings.load[0] = "Load";
		UiStrings.areYouSure[0] = "Are you sure?";
		UiStrings.name[0] = "Name";
		UiStrings.parentDirectory[0] = "..";
		UiStrings.reading[0] = "Reading";
		UiStrings.windSpeedLabel[0] = "Wind speed (Bft.): ";
		// The row index equals the Beaufort number at the start of each text, so a measured force
		// of 0 to 12 selects its row directly.
		UiStrings.windSpeedNames[0][0] = "0 (Calm)";
		UiStrings.windSpeedNames[1][0] = "1 (Light Air)";
		UiStrings.windSpeedNames[2][0] = "2 (Light Breeze)";
		UiStrings.windSpeedNames[3][0] = "3 (Gentle Breeze)";
		UiStrings.windSpeedNames[4][0] = "4 (Moderate Breeze)";
		UiStrings.windSpeedNames[5][0] = "5 (Fresh Breeze)";
		UiStrings.windSpeedNames[6][0] = "6 (Strong Breeze)";
		UiStrings.windSpeedNames[7][0] = "7 (Near Gale)";
		UiStrings.windSpeedNames[8][0] = "8 (Gale)";
		UiStrings.windSpeedNames[9][0] = "9 (Severe Gale)";
		UiStrings.windSpeedNames[10][0] = "10 (Storm)";
		UiStrings.windSpeedNames[11][0] = "11 (Violent Storm)";
		UiStrings.windSpeedNames[12][0] = "12 (Hurricane)";
		
		UiStrings.windDirectionLabel[0] = "Wind direction (deg): ";
		// With 360 degrees split eight ways, these names sit 45 degrees apart, so North is at 0,
		// East at 2, South at 4 and West at 6.
		UiStrings.windDirectionNames[0][0] = " (North)";
		UiStrings.windDirectionNames[1][0] = " (Northeast)";
		UiStrings.windDirectionNames[2][0] = " (East)";
		UiStrings.windDirectionNames[3][0] = " (Southeast)";
		UiStrings.windDirectionNames[4][0] = " (South)";
		UiStrings.windDirectionNames[5][0] = " (Southwest)";
		UiStrings.windDirectionNames[6][0] = " (West)";
		UiStrings.windDirectionNames[7][0] = " (Northwest)";
		
		UiStrings.temperatureLabel[0] = "Temp (celcius): ";
		UiStrings.bluetoothUnavailable[0] = 
			"Bluetooth not available. Enable bluetooth on your phone.";
		
		// Hint texts for numeric settings carry guidance only; nothing here bounds the value the
		// user enters.
		UiStrings.maxStoredTilesHint[0] =
			"Maximum number of stored tiles."
			+ " Decrease the number if you have memory or unexpected errors,"
			+ " increase the number if you want more performance.";
		UiStrings.recordingInterval[0] = "Recording interval (seconds)";
		UiStrings.onlineOffline[0] = "Online/offline";
		UiStrings.onlineMode[0] = "Online (record routes on 'trackhisout' server, and chatting)";
		UiStrings.offlineMode[0] = "Offline (no recording and chatting)";
		UiStrings.restartNotice[0] = "Restart the NavFunPro for the changes to take effect ";
		
		UiStrings.showDashboard[0] = "Show dashboard";
		UiStrings.configureDashboard[0] = "Configure dashboard";
		UiStrings.compass[0] = "Compass";
		UiStrings.altitude[0] = "Altitude";
		UiStrings.longitudeAltitude[0] = "Longitude, altitude";
		UiStrings.scale[0] = "Scale";
		
		UiStrings.showContactDirection[0] = "Show direction of contacts (a little arrow will be drawn)";
		UiStrings.trackPointsHint[0] = "number of points of track to show (decrease this value to improve performance)";
		UiStrings.trialExpired[0] = "Trial time passed. Restart the application or go to www.vendor.example/getnavfunpro or to your online software shop to buy a license";
		
		UiStrings.notEnoughPoints[0] = "Not enough points to show a graph";
		UiStrings.fullScreen[0] = "Full screen";
		UiStrings.resetLocationDevice[0] = "Reset location device";
		// This is the last assignment, and a label added to the class needs a matching line in
		// this method, or its slot stays null.
		UiStrings.locationDeviceReset[0] = "Location device has been reset";
	}
	
}
