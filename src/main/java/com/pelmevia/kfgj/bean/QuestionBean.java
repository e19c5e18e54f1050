/*
 * Holds a questionnaire response in three levels: an envelope with code, msg and model; a model
 * with the questionnaire's code, name and description, its categories and its questions; and under
 * each question its answer options. Questions point to their category through categoryId, and
 * options point back to their question through questionId, all as string ids such as "1", so
 * matching them needs equals rather than ==. Questions and options also carry fields that the
 * sample response never contains (isHiddern, index, icCheck, and the option's answerType and
 * sequenceCode). These start from their declared or default values and change only through their
 * setters.
 */
package com.pelmevia.kfgj.bean;

import java.util.List;

/**
 * Top-level envelope. The sample response sets code to "success" and carries no msg, so msg can
 * stay null on a successful reply.
 */
public class QuestionBean {

    /**
     * code : success
     * model : {"questionCategoryList":[{"categoryName":"健康问卷","categoryUrl":"","id":"1","orderNum":1,"questionnaireId":"1"}],"questionAndItemModelList":[{"answerType":1,"categoryId":"1","content":"1.您此次入院的主要原因？","id":"1","orderNum":1,"questionAnswerItemList":[{"content":"骨折","hiddernQuestionList":[],"id":"1","orderNum":1,"questionId":"1","rejectItemIdList":[]},{"content":"车祸","hiddernQuestionList":[],"id":"2","orderNum":2,"questionId":"1","rejectItemIdList":[]},{"content":"腰椎间盘突出","hiddernQuestionList":[],"id":"3","orderNum":3,"questionId":"1","rejectItemIdList":[]}],"requireFlag":0,"sequenceCode":""},{"content":"2.您入院检查了哪些项目？","id":"2","orderNum":2,"answerType":2,"categoryId":"1","requireFlag":0,"sequenceCode":"",
     "questionAnswerItemList":[{"content":"数据呢","hiddernQuestionList":[],"id":"4","orderNum":1,"questionId":"2","rejectItemIdList":[]},{"content":"J型恐惧","hiddernQuestionList":["4"],"id":"5","orderNum":2,"questionId":"2","rejectItemIdList":[]},{"content":"J型突出","hiddernQuestionList":[],"id":"6","orderNum":3,"questionId":"2","rejectItemIdList":[]}]},{"content":"3.看到问卷并提交时间","id":"3","orderNum":3,"answerType":3,"categoryId":"1","requireFlag":0,"sequenceCode":"",
     "questionAnswerItemList":[]},{"content":"4.填写并提交问卷，填写用时?","id":"4","orderNum":4,"answerType":4,"categoryId":"1","requireFlag":0,"sequenceCode":"",
     "questionAnswerItemList":[]},{"content":"5.您是否有过卧床经历或卧床休息>=4天?","id":"5","orderNum":5,"answerType":1,"categoryId":"1","requireFlag":0,"sequenceCode":"",   // equal 为等于别的已选中不可选
     "questionAnswerItemList":[{"content":"是","hiddernQuestionList":[],"id":"7","orderNum":1,"questionId":"5","rejectItemIdList":["8"]},{"content":"否","hiddernQuestionList":[],"id":"8","orderNum":2,"questionId":"5","rejectItemIdList":["7"]}]},{"content":"6.您此次入院的主要原因？","id":"6","orderNum":6,"answerType":1,"categoryId":"1","requireFlag":0,"sequenceCode":"",
     "questionAnswerItemList":[{"content":"骨折","hiddernQuestionList":[],"id":"9","orderNum":1,"questionId":"6","rejectItemIdList":[]},{"content":"车祸","hiddernQuestionList":[],"id":"10","orderNum":2,"questionId":"6","rejectItemIdList":[]},{"content":"腰椎间盘突出","hiddernQuestionList":[],"id":"11","orderNum":3,"questionId":"6","rejectItemIdList":[]}]},{"content":"7.您有服用华法林的补充说明","id":"7","orderNum":7,"answerType":5,"categoryId":"1","requireFlag":0,"sequenceCode":"",
     "questionAnswerItemList":[]},{"content":"8.您的手术类型","id":"8","orderNum":8,"answerType":6,"categoryId":"1","requireFlag":0,"sequenceCode":"",
     "questionAnswerItemList":[{"content":"傻逼手术","hiddernQuestionList":[],"id":"12","orderNum":1,"questionId":"8","rejectItemIdList":[]},{"content":"惊天手术","hiddernQuestionList":[],"id":"13","orderNum":2,"questionId":"8","rejectItemIdList":[]}]}],"questionnaireCode":"1","questionnaireDesc":"输入入院时间及原因","questionnaireName":"入院信息"}
     */

    private String code;
    /**
     * Stays null until setModel is called, so check it before reading categories or questions.
     */
    private ModelBean model;
    private String msg;

    public String getCode() {
        return code;
    }

    public ModelBean getModel() {
        return model;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setModel(ModelBean model) {
        this.model = model;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public static class ModelBean {
        /**
         * Categories that group the questions: a question belongs to the category whose id equals
         * its categoryId, and both are strings.
         */
        private List<QuestionCategoryListBean> questionCategoryList;
        /**
         * One flat list of every question across all categories. In the sample, orderNum runs 1 to
         * 8 in list order, and each question's content text begins with that same number ("1.",
         * "2." and so on).
         */
        private List<QuestionAndItemModelListBean> questionAndItemModelList;
        private String questionnaireCode;
        private String questionnaireDesc;
        private String questionnaireName;

        public List<QuestionCategoryListBean> getQuestionCategoryList() {
            return questionCategoryList;
        }

        public List<QuestionAndItemModelListBean> getQuestionAndItemModelList() {
            return questionAndItemModelList;
        }

        public String getQuestionnaireCode() {
            return questionnaireCode;
        }

        public String getQuestionnaireDesc() {
            return questionnaireDesc;
        }

        public String getQuestionnaireName() {
            return questionnaireName;
        }

        public void setQuestionCategoryList(List<QuestionCategoryListBean> questionCategoryList) {
            this.questionCategoryList = questionCategoryList;
        }

        public void setQuestionAndItemModelList(List<QuestionAndItemModelListBean> questionAndItemModelList) {
            this.questionAndItemModelList = questionAndItemModelList;
        }

        public void setQuestionnaireCode(String questionnaireCode) {
            this.questionnaireCode = questionnaireCode;
        }

        public void setQuestionnaireDesc(String questionnaireDesc) {
            this.questionnaireDesc = questionnaireDesc;
        }

        public void setQuestionnaireName(String questionnaireName) {
            this.questionnaireName = questionnaireName;
        }

        /**
         * One category of the questionnaire. questionnaireId ties it to the questionnaire, and
         * orderNum is an int while every id here is a string.
         */
        public static class QuestionCategoryListBean {
            /**
             * categoryName : 健康问卷
             * categoryUrl :
             * id : 1
             * orderNum : 1
             * questionnaireId : 1
             */

            private String categoryName;
            private String categoryUrl;
            private String id;
            private int orderNum;
            private String questionnaireId;

            public String getCategoryName() {
                return categoryName;
            }

            public String getCategoryUrl() {
                return categoryUrl;
            }

            public String getId() {
                return id;
            }

            public int getOrderNum() {
                return orderNum;
            }

            public String getQuestionnaireId() {
                return questionnaireId;
            }

            public void setCategoryName(String categoryName) {
                this.categoryName = categoryName;
            }

            public void setCategoryUrl(String categoryUrl) {
                this.categoryUrl = categoryUrl;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setOrderNum(int orderNum) {
                this.orderNum = orderNum;
            }

            public void setQuestionnaireId(String questionnaireId) {
                this.questionnaireId = questionnaireId;
            }
        }

        /**
         * One question together with its options. answerType uses the codes listed on the
         * option-level answerType field, and the sample uses 1, 2, 3, 4, 5 and 6. Questions 3, 4
         * and 7 (types 3, 4 and 5) arrive with an empty questionAnswerItemList, so code that reads
         * options by index must handle an empty list.
         */
        public static class QuestionAndItemModelListBean {
            /**
             * answerType : 1
             * categoryId : 1
             * content : 1.您此次入院的主要原因？
             * id : 1
             * orderNum : 1
             * questionAnswerItemList : [{"content":"骨折","hiddernQuestionList":[],"id":"1","orderNum":1,"questionId":"1","rejectItemIdList":[]},{"content":"车祸","hiddernQuestionList":[],"id":"2","orderNum":2,"questionId":"1","rejectItemIdList":[]},{"content":"腰椎间盘突出","hiddernQuestionList":[],"id":"3","orderNum":3,"questionId":"1","rejectItemIdList":[]}]
             * requireFlag : 0
             * sequenceCode :
             */

            private int answerType;
            private String categoryId;
            private String content;
            private String id;
            private int orderNum;
            /**
             * An int flag that is 0 on every question in the sample.
             */
            private int requireFlag;
            private String sequenceCode;
            /**
             * Question-level flag that starts at 0. It is kept apart from the option-level field
             * of the same name, so setting one never changes the other.
             */
            private int isHiddern = 0;
            /**
             * Absent from the response; an int that starts at 0 and changes only through setIndex.
             */
            private int index;
            /**
             * Options in orderNum order in the sample. Each option's questionId repeats this
             * question's id, for example options 4 to 6 of question 2 all carry questionId "2".
             */
            private List<QuestionAnswerItemListBean> questionAnswerItemList;

            public int getAnswerType() {
                return answerType;
            }

            public String getCategoryId() {
                return categoryId;
            }

            public String getContent() {
                return content;
            }

            public String getId() {
                return id;
            }

            public int getOrderNum() {
                return orderNum;
            }

            public int getRequireFlag() {
                return requireFlag;
            }

            public String getSequenceCode() {
                return sequenceCode;
            }

            public List<QuestionAnswerItemListBean> getQuestionAnswerItemList() {
                return questionAnswerItemList;
            }

            public void setAnswerType(int answerType) {
                this.answerType = answerType;
            }

            public void setCategoryId(String categoryId) {
                this.categoryId = categoryId;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setOrderNum(int orderNum) {
                this.orderNum = orderNum;
            }

            public void setRequireFlag(int requireFlag) {
                this.requireFlag = requireFlag;
            }

            public void setSequenceCode(String sequenceCode) {
                this.sequenceCode = sequenceCode;
            }

            public void setQuestionAnswerItemList(List<QuestionAnswerItemListBean> questionAnswerItemList) {
                this.questionAnswerItemList = questionAnswerItemList;
            }

            public int getIndex() {
                return index;
            }

            public void setIndex(int index) {
                this.index = index;
            }

            public int getIsHiddern() {
                return isHiddern;
            }

            public void setIsHiddern(int isHiddern) {
                this.isHiddern = isHiddern;
            }

            /**
             * One selectable option of a question. In the sample, option ids run from 1 to 13
             * across all questions instead of restarting for each question, so an option id alone
             * names one option.
             */
            public static class QuestionAnswerItemListBean {
                /**
                 * content : 骨折
                 * hiddernQuestionList : []
                 * id : 1
                 * orderNum : 1
                 * questionId : 1
                 * rejectItemIdList : []
                 */

                private String content;
                private String id;
                private int orderNum;
                private String questionId;
                /**
                 * Not among the sample option keys; null until setSequenceCode is called.
                 */
                private String sequenceCode;
                /**
                 * Only option 5 in the sample has a non-empty list, ["4"]; every other option
                 * sends [].
                 */
                private List<String> hiddernQuestionList;
                /**
                 * Ids of other options. In the sample, options 7 and 8 of question 5 each list the
                 * other (["8"] and ["7"]), so the pair refers to each other both ways.
                 */
                private List<String> rejectItemIdList;

                /**
                 * Not part of the response. It starts at 0 and changes only through setIcCheck,
                 * and as an int it is compared with numbers, not booleans.
                 */
                private int icCheck = 0; // 判断当前是否选中
                private int isHiddern = 0; //判断当前问题选中的选项所依赖的问题是否隐藏  0 为显示，1，为隐藏
                /**
                 * Defaults to 1 on every option and is independent of the question's own
                 * answerType, which has no initializer. This class never copies one into the
                 * other.
                 */
                private int answerType = 1; //0:文本输入(包括文本、数字、上传照片等) 1:单选按钮， 2:复选框， 3:分数单选（分值为1-10分）, 4:分数单选（分值为1-200分） 5、6、7
                public String getContent() {
                    return content;
                }

                public String getId() {
                    return id;
                }

                public int getOrderNum() {
                    return orderNum;
                }

                public String getQuestionId() {
                    return questionId;
                }

                public List<String> getHiddernQuestionList() {
                    return hiddernQuestionList;
                }

                public List<String> getRejectItemIdList() {
                    return rejectItemIdList;
                }

                public void setContent(String content) {
                    this.content = content;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public void setOrderNum(int orderNum) {
                    this.orderNum = orderNum;
                }

                public void setQuestionId(String questionId) {
                    this.questionId = questionId;
                }

                public void setHiddernQuestionList(List<String> hiddernQuestionList) {
                    this.hiddernQuestionList = hiddernQuestionList;
                }

                public void setRejectItemIdList(List<String> rejectItemIdList) {
                    this.rejectItemIdList = rejectItemIdList;
                }

                public String getSequenceCode() {
                    return sequenceCode;
                }

                public void setSequenceCode(String sequenceCode) {
                    this.sequenceCode = sequenceCode;
                }

                public int getIcCheck() {
                    return icCheck;
                }

                public void setIcCheck(int icCheck) {
                    this.icCheck = icCheck;
                }

                public int getIsHiddern() {
                    return isHiddern;
                }

                public void setIsHiddern(int isHiddern) {
                    this.isHiddern = isHiddern;
                }

                public int getAnswerType() {
                    return answerType;
                }

                public void setAnswerType(int answerType) {
                    this.answerType = answerType;
                }
            }
        }
    }
}
