package lorsadex.app;

/**
 * Static cookies policy screen with an up arrow and a screen-view hit.
 */
public class CookiesPolicy extends StaticPage
{
    public CookiesPolicy()
    {
        super(R.layout.activity_cookies_policy, R.string.title_activity_cookies_policy);
    }
}
