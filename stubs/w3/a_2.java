package w3;

/**
 * Stand-in for the ads library's ad error (the ads service is not served here).
 */
public class a_2 {
}
