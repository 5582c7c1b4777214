package w3;

/**
 * Stand-in for the ads library's load error (the ads service is not served here).
 */
public class m_2 extends a_2 {
}
