/*
 * Turns the plan and billing period chosen on the upgrade screen into a product variation id and a
 * checkout URL. It stores both back on the owning upgrade screen, then opens the Order screen with
 * them as intent extras. The plan comes from subscriptionType and the period from period, both set
 * earlier by the plan and price listeners. Each plan and period pair has its own integer resource
 * holding the id.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;

import lorsadex.app.Order;
import lorsadex.app.R;
import lorsadex.app.upgrade;

public class CheckoutClickListener implements View.OnClickListener {

    public final upgrade owner;

    public CheckoutClickListener(upgrade target) {
        owner = target;
    }

    @Override
    public void onClick(View v) {
        Intent subscription                 = new Intent(owner, Order.class);
        // Any value other than pro, unlimited or basic is treated as studio. subscriptionType must
        // not be null, or equals throws.
        if(owner.subscriptionType.equals("pro")) {
            // Only an exact match with monthPeriod picks the monthly id; any other period, the
            // yearly one included, picks the yearly id, and a null period throws.
            if(owner.period.equals(owner.monthPeriod)){
                owner.variationId           = owner.getResources().getInteger(R.integer.pro_month_id);
            } else {
                owner.variationId           = owner.getResources().getInteger(R.integer.pro_year_id);
            }

        } else if(owner.subscriptionType.equals("unlimited")) {
            if(owner.period.equals(owner.monthPeriod)){
                owner.variationId           = owner.getResources().getInteger(R.integer.unlimited_month_id);
            } else {
                owner.variationId           = owner.getResources().getInteger(R.integer.unlimited_year_id);
            }
        } else if(owner.subscriptionType.equals("basic")) {
            if(owner.period.equals(owner.monthPeriod)){
                owner.variationId           = owner.getResources().getInteger(R.integer.basic_month_id);
            } else {
                owner.variationId           = owner.getResources().getInteger(R.integer.basic_year_id);
            }
        } else {
            if(owner.period.equals(owner.monthPeriod)){
                owner.variationId           = owner.getResources().getInteger(R.integer.studio_month_id);
            } else {
                owner.variationId           = owner.getResources().getInteger(R.integer.studio_year_id);
            }
        }
        // Example URL: app_url + "/wp-json/master/upgradenew/?product_id=" + subscriptionId +
        // "&variation_id=" + variationId, with variationId being the id resolved above.
        owner.checkoutUrl                   = owner.getResources().getString(R.string.app_url)+"/wp-json/master/upgradenew/?product_id="+ owner.subscriptionId+"&variation_id="+ owner.variationId;

        // The extras carry plan, period, id and URL under these keys, plus the fixed flags
        // isSubscription true and direct false.
        subscription.putExtra("subscription_type",owner.subscriptionType);
        subscription.putExtra("subscription_renewal",owner.period);
        subscription.putExtra("variation_id",owner.variationId);
        subscription.putExtra("checkout_url",owner.checkoutUrl);
        subscription.putExtra("isSubscription",true);
        subscription.putExtra("direct",false);
        // The fade animations replace the default transition; overridePendingTransition has to
        // follow startActivity directly to apply to it.
        owner.startActivity(subscription);
        owner.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
