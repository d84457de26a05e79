/*
 * Builds a plain Article record from an ArticlePb message, copying the id, title, creator name,
 * recommend count and picture list; setters let callers change any field afterwards. Two articles
 * count as equal when their ids match, whatever their other fields hold.
 */
package cn.cyronex.iat3.home.bean;

import cn.cyronex.iat3.bean.DataResource;
import cn.cyronex.iat3.proto.StudentProto;

import java.util.ArrayList;
import java.util.List;

public class Article {
	private long articleId;
	private String title;
	private String createrNickname;
	private int recomCnt;
	private List<DataResource> imgs;
	/**
	 * No constructor sets this flag, so it stays false until setPicDown is called.
	 */
	private boolean picDown;
	/**
	 * One class-wide slot shared by all Article instances; nothing in this class reads or writes
	 * it.
	 */
	public static Article current;
	public boolean isPicDown() {
		return picDown;
	}
	public void setPicDown(boolean picDown) {
		this.picDown = picDown;
	}
	public long getArticleId() {
		return articleId;
	}
	public void setArticleId(long articleId) {
		this.articleId = articleId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCreaterNickname() {
		return createrNickname;
	}
	public void setCreaterNickname(String creater) {
		this.createrNickname = creater;
	}
	public int getRecomCnt() {
		return recomCnt;
	}
	public void setRecomCnt(int recomCnt) {
		this.recomCnt = recomCnt;
	}
	public List<DataResource> getImgs() {
		return imgs;
	}
	public void setImgs(List<DataResource> imgs) {
		this.imgs = imgs;
	}
	public Article(StudentProto.ArticlePb articlePb) {
		articleId = articlePb.getArticleId();
		title = articlePb.getArticleTitle();
		createrNickname = articlePb.getCreatorName();
		recomCnt = articlePb.getRecommendCount();
		// A fresh list is built on every construction, so an article with no pictures gets an
		// empty list rather than null.
		imgs = new ArrayList<DataResource>();
		for(int i=0;i<articlePb.getPicDatasCount();i++){
			// Each DataResource pairs a picture entry with that entry's own id, and the list keeps
			// the message's order.
			imgs.add(new DataResource(articlePb.getPicDatas(i), articlePb.getPicDatas(i).getId()));
		}
	}
	@Override
	public boolean equals(Object o) {
		Article another = (Article) o;
		// Only articleId is compared, so two Articles with the same id but different titles are
		// equal.
		return (getArticleId() == another.getArticleId());
	}
	
}
