// Stand-in for the platform scanner's trigger modes: HOST (the app starts and stops each decode) or CONTINUOUS.
package android.device.scanner.configuration;

public enum Triggering {
    HOST, CONTINUOUS
}
