/*
 * Filled by ForumManager.getStatistics from the keys of the same names in the forum's JSON answer.
 */
package com.wellaren.entity.forum;

/**
 * The forum's counts; a count the forum does not give is null.
 */
public final class ForumStatistics {
    public Long totalThreads;
    public Long totalPosts;
    public Long totalMembers;
    public Long activeMembers;
    public Long totalOnline;
    public Long guestOnline;
}
