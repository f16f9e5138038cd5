package lorsadex.app;

/**
 * Static data policy screen with an up arrow and a screen-view hit.
 */
public class DataPolicy extends StaticPage
{
    public DataPolicy()
    {
        super(R.layout.activity_data_policy, R.string.title_activity_data_policy);
    }
}
