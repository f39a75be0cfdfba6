/*
 * Declares the Retrofit calls behind the news screens: lists, details, comments, search, notice
 * columns, recommendations and sending a comment. Each of them is a GET request to the same path,
 * /pre.do, and the alias query parameter tells the server which operation to run. Each call
 * returns an RxJava Observable that emits the parsed list, or a plain String for the comment call.
 * Paged calls send a page number and a row count per page.
 */
package com.branoro.news.rest;

import com.branoro.news.rest.result.CommentResult;
import com.branoro.news.rest.result.DetailResult;
import com.branoro.news.rest.result.NewsResult;
import com.branoro.news.rest.result.NoticeResult;
import com.branoro.news.rest.result.RecommendResult;
import com.branoro.news.rest.result.SearchResult;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The notice-column call spells its paging parameters pageno and rowsize in lower case, while the
 * other paged calls use pageNo and rowSize. Both search calls send their keyword argument as
 * subjectName, and the comment call sends its text as a query parameter of a GET request.
 */
public interface NewsRestClient {

    //新闻列表
    @GET("/pre.do")
    Observable<List<NewsResult>> getNewsResult(
            @Query("alias") String alias,
            @Query("fdId") String subjectId,
            @Query("pageNo") int pageNo,
            @Query("rowSize") int rowSize);

    //新闻详情
    @GET("/pre.do")
    Observable<List<DetailResult>> getNewsDetailResult(
            @Query("alias") String alias,
            @Query("fdId") String fdId);

    //评论列表
    @GET("/pre.do")
    Observable<List<CommentResult>> getCommentResult(
            @Query("alias") String alias,
            @Query("fdId") String fdId,
            @Query("pageNo") int pageNo,
            @Query("rowSize") int rowSize);

    //新闻搜索列表
    @GET("/pre.do")
    Observable<List<SearchResult>> getNewsSearchResult(
            @Query("alias") String alias,
            @Query("type") int type,
            @Query("subjectName") String keyWords,
            @Query("pageNo") int pageNo,
            @Query("rowSize") int rowSize);

    //新闻发布栏目列表
    @GET("/pre.do")
    Observable<List<NoticeResult>> getNoticeResult(
            @Query("alias") String alias,
            @Query("s_bean") String sbean,
            @Query("fdId") String subjectId,
            @Query("pageno") int pageno,
            @Query("rowsize") int rowsize);

    //新闻发布二级列表
    @GET("/pre.do")
    Observable<List<RecommendResult>> getPagesResult(
            @Query("alias") String alias,
            @Query("s_bean") String sbean,
            @Query("fdId") String subjectId,
            @Query("pageNo") int pageNo,
            @Query("rowSize") int rowSize);

    //新闻发布搜索列表
    @GET("/pre.do")
    Observable<List<SearchResult>> getNoticeSearchResult(
            @Query("alias") String alias,
            @Query("subjectName") String keyWords,
            @Query("pageNo") int pageNo,
            @Query("rowSize") int rowSize);

    //推荐列表
    @GET("/pre.do")
    Observable<List<RecommendResult>> getRecommendResult(
            @Query("alias") String alias,
            @Query("pageNo") int pageNo,
            @Query("rowSize") int rowSize);

    //发送评论
    @GET("/pre.do")
    Observable<String> sendCommentResult(
            @Query("alias") String alias,
            @Query("fdId") String fdId,
            @Query("fdLoginName") String fdLoginName,
            @Query("fdCommentContent") String fdCommentContent
    );

}
