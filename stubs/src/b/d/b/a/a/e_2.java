package b.d.b.a.a;

/**
 * Stand-in for the ad SDK's ad request (an ad service is not rebuilt), made from its builder a_2.
 */
public class e_2 {
    public e_2(a_2 builder) {
    }

    public static class a_2 {
    }
}
