package share;

/**
 * Sina Weibo share helper; RecommendActivity only declares a field of it.
 */
public class MWeiboShare {
}
