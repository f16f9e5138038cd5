package lorsadex.app;

/**
 * Static cookies policy screen, shown like the terms: an up arrow and a screen-view hit.
 */
public class CookiesPolicy extends TermsOfService
{
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_cookies_policy;
    }

    @Override
    protected int getTitleId()
    {
        return R.string.title_activity_cookies_policy;
    }
}
