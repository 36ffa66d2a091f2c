/*
 * Models the detail of one farming question: its title and content, a type saying whether it
 * concerns a crop category or a crop variety, the ids and names for both the category and the
 * variety, and a list of image URLs. Every field is read-only through getters.
 */
package com.brimefen.portal.lty.resp;

import com.brimefen.portal.lty.base.BaseModel;

import java.util.List;

/**
 * 农技问题详情；question_type为 CROPS_CLASS（品类）或 CROPS_BREED（品种）
 */
public class QuestionDetailResp extends BaseModel {

    private String question_title;
    private String question_content;
    /**
     * This value decides which pair applies, the class id and name or the breed id and name.
     */
    private String question_type;
    private String crops_class_id;
    private String crops_class_name;
    private String crops_breed_id;
    private String crops_breed_name;
    private List<ImageUrl> question_images;

    public String getQuestion_title() {
        return question_title;
    }

    public String getQuestion_content() {
        return question_content;
    }

    public String getQuestion_type() {
        return question_type;
    }

    public String getCrops_class_id() {
        return crops_class_id;
    }

    public String getCrops_class_name() {
        return crops_class_name;
    }

    public String getCrops_breed_id() {
        return crops_breed_id;
    }

    public String getCrops_breed_name() {
        return crops_breed_name;
    }

    public List<ImageUrl> getQuestion_images() {
        return question_images;
    }

    /**
     * Holds the URL of one image attached to the question.
     */
    public static class ImageUrl extends BaseModel {
        private String image_url;

        public String getImage_url() {
            return image_url;
        }
    }
}
