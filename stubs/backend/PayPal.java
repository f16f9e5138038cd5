// Stand-in for PayPal, the payment service the site's checkout hands orders to. It answers every
// order unpaid, so its checkout ends on the site's cancel_order=true address. Only test code may
// set paid.
package backend;

public final class PayPal {

    /** Whether PayPal answers orders paid; false here, and only tests set it. */
    public static boolean paid;

    private PayPal() {
    }
}
