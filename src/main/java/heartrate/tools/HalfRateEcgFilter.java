package heartrate.tools;

/**
 * EcgFilter for recordings sampled at 250 Hz
 */
public class HalfRateEcgFilter extends EcgFilter {
    public HalfRateEcgFilter() {
        super(250);
    }
}
