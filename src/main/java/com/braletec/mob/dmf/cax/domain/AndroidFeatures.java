package com.braletec.mob.dmf.cax.domain;

import com.google.gson.annotations.SerializedName;

/**
 * Feature flags of the device
 * 
 *
 */
public class AndroidFeatures  extends AbstractBaseDomainObject {
	
	@SerializedName(value = "android.hardware.nfc" )
	private boolean hasNfc = false;
	
	/**
	 * This flag is independent of hasNfc; nothing here keeps the two consistent.
	 */
	@SerializedName(value = "android.hardware.nfc.hce" )
	private boolean hasNfcHce = false;
	
	@SerializedName(value = "android.hardware.bluetooth" )
	private boolean hasBluetooth = false;
	
	@SerializedName(value = "android.hardware.bluetooth_le" )
	private boolean hasBluetoothLe = false;
	
	@SerializedName(value = "android.hardware.sensor.accelerometer" )
	private boolean hasAccelerometer = false;
	
	@SerializedName(value = "android.hardware.touchscreen" )
	private boolean hasTouchscreen = false;
	
	/**
	 * The plain, multitouch and distinct touchscreen levels are set independently. Nothing
	 * enforces that a higher level implies a lower one.
	 */
	@SerializedName(value = "android.hardware.touchscreen.multitouch" )
	private boolean hasMultitouch = false;
	
	@SerializedName(value = "android.hardware.camera.autofocus" )
	private boolean hasCameraAutofocus = false;
	
	/**
	 * Portrait and landscape are separate flags and may both be true.
	 */
	@SerializedName(value = "android.hardware.screen.portrait" )
	private boolean hasScreenPortrait = false;
	
	@SerializedName(value = "android.hardware.microphone" )
	private boolean hasMicrophone = false;
	
	@SerializedName(value = "android.hardware.sensor.compass" )
	private boolean hasSensorCompass = false;
	
	@SerializedName(value = "android.hardware.camera" )
	private boolean hasCamera = false;
	
	@SerializedName(value = "android.hardware.screen.landscape" )
	private boolean hasLandscape = false;
	
	/**
	 * The camera, camera.any and camera.autofocus flags are independent; any combination is
	 * accepted.
	 */
	@SerializedName(value = "android.hardware.camera.any" )
	private boolean hasCameraAny = false;
	
	@SerializedName(value = "android.hardware.touchscreen.multitouch.distinct" )
	private boolean hasTouchscreenMultitouchDistinct = false;
	
	@SerializedName(value = "android.hardware.location.network" )
	private boolean hasLocationNetwork = false;
	
	/**
	 * Location and location.network are independent, so either can be true without the other.
	 */
	@SerializedName(value = "android.hardware.location" )
	private boolean hasLocation = false;
	
	/**
	 * These flags use android.software keys rather than android.hardware keys; keep each prefix
	 * intact when editing a name.
	 */
	@SerializedName(value = "android.software.home_screen" )
	private boolean hasHomeScreen = false;
	
	@SerializedName(value = "android.software.webview" )
	private boolean hasWebview = false;
	
	@SerializedName(value = "android.software.connectionservice" )
	private boolean hasConnectionService = false;
	
	@SerializedName(value = "android.hardware.wifi" )
	private boolean hasWifi = false;
	
	@SerializedName(value = "android.hardware.wifi.direct" )
	private boolean hasWifiDirect = false;

	/**
	 * All 22 flags are positional and in field order. Because every parameter is boolean, swapped
	 * arguments still compile, so call sites must follow this exact order.
	 */
	public AndroidFeatures(boolean hasNfc, boolean hasNfcHce, boolean hasBluetooth, boolean hasBluetoothLe,
			boolean hasAccelerometer, boolean hasTouchscreen, boolean hasMultitouch, boolean hasCameraAutofocus,
			boolean hasScreenPortrait, boolean hasMicrophone, boolean hasSensorCompass, boolean hasCamera,
			boolean hasLandscape, boolean hasCameraAny, boolean hasTouchscreenMultitouchDistinct,
			boolean hasLocationNetwork, boolean hasLocation, boolean hasHomeScreen, boolean hasWebview,
			boolean hasConnectionService, boolean hasWifi, boolean hasWifiDirect) {
		// The base class initializer obtains the enforcer, but no flag here passes through it.
		super();
		this.hasNfc = hasNfc;
		this.hasNfcHce = hasNfcHce;
		this.hasBluetooth = hasBluetooth;
		this.hasBluetoothLe = hasBluetoothLe;
		this.hasAccelerometer = hasAccelerometer;
		this.hasTouchscreen = hasTouchscreen;
		this.hasMultitouch = hasMultitouch;
		this.hasCameraAutofocus = hasCameraAutofocus;
		this.hasScreenPortrait = hasScreenPortrait;
		this.hasMicrophone = hasMicrophone;
		this.hasSensorCompass = hasSensorCompass;
		this.hasCamera = hasCamera;
		this.hasLandscape = hasLandscape;
		this.hasCameraAny = hasCameraAny;
		this.hasTouchscreenMultitouchDistinct = hasTouchscreenMultitouchDistinct;
		this.hasLocationNetwork = hasLocationNetwork;
		this.hasLocation = hasLocation;
		this.hasHomeScreen = hasHomeScreen;
		this.hasWebview = hasWebview;
		this.hasConnectionService = hasConnectionService;
		this.hasWifi = hasWifi;
		this.hasWifiDirect = hasWifiDirect;
	}

	/**
	 * @return the hasNfc
	 */
	public boolean isHasNfc() {
		// Getters use an isHas prefix. Gson reads fields, not getters, so these names do not
		// affect the JSON.
		return hasNfc;
	}

	/**
	 * @param hasNfc the hasNfc to set
	 */
	public void setHasNfc(boolean hasNfc) {
		// Setters do no validation; any combination of flags can be stored.
		this.hasNfc = hasNfc;
	}

	/**
	 * @return the hasNfcHce
	 */
	public boolean isHasNfcHce() {
		return hasNfcHce;
	}

	/**
	 * @param hasNfcHce the hasNfcHce to set
	 */
	public void setHasNfcHce(boolean hasNfcHce) {
		this.hasNfcHce = hasNfcHce;
	}

	/**
	 * @return the hasBluetooth
	 */
	public boolean isHasBluetooth() {
		return hasBluetooth;
	}

	/**
	 * @param hasBluetooth the hasBluetooth to set
	 */
	public void setHasBluetooth(boolean hasBluetooth) {
		this.hasBluetooth = hasBluetooth;
	}

	/**
	 * @return the hasBluetoothLe
	 */
	public boolean isHasBluetoothLe() {
		return hasBluetoothLe;
	}

	/**
	 * @param hasBluetoothLe the hasBluetoothLe to set
	 */
	public void setHasBluetoothLe(boolean hasBluetoothLe) {
		this.hasBluetoothLe = hasBluetoothLe;
	}

	/**
	 * @return the hasAccelerometer
	 */
	public boolean isHasAccelerometer() {
		return hasAccelerometer;
	}

	/**
	 * @param hasAccelerometer the hasAccelerometer to set
	 */
	public void setHasAccelerometer(boolean hasAccelerometer) {
		this.hasAccelerometer = hasAccelerometer;
	}

	/**
	 * @return the hasTouchscreen
	 */
	public boolean isHasTouchscreen() {
		return hasTouchscreen;
	}

	/**
	 * @param hasTouchscreen the hasTouchscreen to set
	 */
	public void setHasTouchscreen(boolean hasTouchscreen) {
		this.hasTouchscreen = hasTouchscreen;
	}

	/**
	 * @return the hasMultitouch
	 */
	public boolean isHasMultitouch() {
		return hasMultitouch;
	}

	/**
	 * @param hasMultitouch the hasMultitouch to set
	 */
	public void setHasMultitouch(boolean hasMultitouch) {
		this.hasMultitouch = hasMultitouch;
	}

	/**
	 * @return the hasCameraAutofocus
	 */
	public boolean isHasCameraAutofocus() {
		return hasCameraAutofocus;
	}

	/**
	 * @param hasCameraAutofocus the hasCameraAutofocus to set
	 */
	public void setHasCameraAutofocus(boolean hasCameraAutofocus) {
		this.hasCameraAutofocus = hasCameraAutofocus;
	}

	/**
	 * @return the hasScreenPortrait
	 */
	public boolean isHasScreenPortrait() {
		return hasScreenPortrait;
	}

	/**
	 * @param hasScreenPortrait the hasScreenPortrait to set
	 */
	public void setHasScreenPortrait(boolean hasScreenPortrait) {
		this.hasScreenPortrait = hasScreenPortrait;
	}

	/**
	 * @return the hasMicrophone
	 */
	public boolean isHasMicrophone() {
		return hasMicrophone;
	}

	/**
	 * @param hasMicrophone the hasMicrophone to set
	 */
	public void setHasMicrophone(boolean hasMicrophone) {
		this.hasMicrophone = hasMicrophone;
	}

	/**
	 * @return the hasSensorCompass
	 */
	public boolean isHasSensorCompass() {
		return hasSensorCompass;
	}

	/**
	 * @param hasSensorCompass the hasSensorCompass to set
	 */
	public void setHasSensorCompass(boolean hasSensorCompass) {
		this.hasSensorCompass = hasSensorCompass;
	}

	/**
	 * @return the hasCamera
	 */
	public boolean isHasCamera() {
		return hasCamera;
	}

	/**
	 * @param hasCamera the hasCamera to set
	 */
	public void setHasCamera(boolean hasCamera) {
		this.hasCamera = hasCamera;
	}

	/**
	 * @return the hasLandscape
	 */
	public boolean isHasLandscape() {
		return hasLandscape;
	}

	/**
	 * @param hasLandscape the hasLandscape to set
	 */
	public void setHasLandscape(boolean hasLandscape) {
		this.hasLandscape = hasLandscape;
	}

	/**
	 * @return the hasCameraAny
	 */
	public boolean isHasCameraAny() {
		return hasCameraAny;
	}

	/**
	 * @param hasCameraAny the hasCameraAny to set
	 */
	public void setHasCameraAny(boolean hasCameraAny) {
		this.hasCameraAny = hasCameraAny;
	}

	/**
	 * @return the hasTouchscreenMultitouchDistinct
	 */
	public boolean isHasTouchscreenMultitouchDistinct() {
		return hasTouchscreenMultitouchDistinct;
	}

	/**
	 * @param hasTouchscreenMultitouchDistinct the hasTouchscreenMultitouchDistinct to set
	 */
	public void setHasTouchscreenMultitouchDistinct(boolean hasTouchscreenMultitouchDistinct) {
		this.hasTouchscreenMultitouchDistinct = hasTouchscreenMultitouchDistinct;
	}

	/**
	 * @return the hasLocationNetwork
	 */
	public boolean isHasLocationNetwork() {
		return hasLocationNetwork;
	}

	/**
	 * @param hasLocationNetwork the hasLocationNetwork to set
	 */
	public void setHasLocationNetwork(boolean hasLocationNetwork) {
		this.hasLocationNetwork = hasLocationNetwork;
	}

	/**
	 * @return the hasLocation
	 */
	public boolean isHasLocation() {
		return hasLocation;
	}

	/**
	 * @param hasLocation the hasLocation to set
	 */
	public void setHasLocation(boolean hasLocation) {
		this.hasLocation = hasLocation;
	}

	/**
	 * @return the hasHomeScreen
	 */
	public boolean isHasHomeScreen() {
		return hasHomeScreen;
	}

	/**
	 * @param hasHomeScreen the hasHomeScreen to set
	 */
	public void setHasHomeScreen(boolean hasHomeScreen) {
		this.hasHomeScreen = hasHomeScreen;
	}

	/**
	 * @return the hasWebview
	 */
	public boolean isHasWebview() {
		return hasWebview;
	}

	/**
	 * @param hasWebview the hasWebview to set
	 */
	public void setHasWebview(boolean hasWebview) {
		this.hasWebview = hasWebview;
	}

	/**
	 * @return the hasConnectionService
	 */
	public boolean isHasConnectionService() {
		return hasConnectionService;
	}

	/**
	 * @param hasConnectionService the hasConnectionService to set
	 */
	public void setHasConnectionService(boolean hasConnectionService) {
		this.hasConnectionService = hasConnectionService;
	}

	/**
	 * @return the hasWifi
	 */
	public boolean isHasWifi() {
		return hasWifi;
	}

	/**
	 * @param hasWifi the hasWifi to set
	 */
	public void setHasWifi(boolean hasWifi) {
		this.hasWifi = hasWifi;
	}

	/**
	 * @return the hasWifiDirect
	 */
	public boolean isHasWifiDirect() {
		return hasWifiDirect;
	}

	/**
	 * @param hasWifiDirect the hasWifiDirect to set
	 */
	public void setHasWifiDirect(boolean hasWifiDirect) {
		this.hasWifiDirect = hasWifiDirect;
	}

}
