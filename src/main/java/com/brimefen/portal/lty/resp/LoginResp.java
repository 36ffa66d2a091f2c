/*
 * Carries the account and profile data returned after a login: identity and session fields,
 * profile details, counts, location and preferences, plus two lists of role entries. Every field
 * is a String or a list of Item, filled and read only through plain setters and getters, none of
 * which validate or convert. toString joins a subset of the fields into one line, and Item
 * supplies the text for each role entry inside that line.
 */
package com.brimefen.portal.lty.resp;

import com.brimefen.portal.lty.base.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * Extends BaseModel rather than naming Serializable itself; the java.io.Serializable import is
 * used only by the nested Item class.
 */
public class LoginResp extends BaseModel {
	/**
	 * These order-related fields, and every field down to user_turnover_num, are not part of
	 * toString, so a logged LoginResp never shows them.
	 */
	private String export_aut_state;
	private String confirm_order;
	private String evaluation_order;
	private String complete_order;

    private String dynamic;

    /**
     * age and date_birth are stored independently; nothing here derives one from the other or
     * checks that they agree.
     */
    private String age;
    private String nick_name;
    private String date_birth;
    private String sex;
    private String user_aut_state;
    private String enterprise_aut_state;
    /**
     * Counts such as user_evaluation_sum, interest_num and user_turnover_num are Strings, so a
     * caller needing a number parses them, e.g. Integer.parseInt("12") gives 12, and handles null
     * or non-numeric text itself.
     */
    private String user_evaluation_sum;
    private String interest_num;

    private String user_turnover_num;

	/**
	 * attrIds is a single String, not a list; any splitting into separate ids happens outside this
	 * class.
	 */
	private String attrIds;

	/**
	 * Coordinates are Strings; turning them into numbers, e.g. Double.parseDouble("30.5"), is left
	 * to the caller and throws NumberFormatException on text that isn't a number.
	 */
	private String longitude;
	private String latitude;
	private String area;//地区
	private String address;//详细地址
	private String crops_preference;//作物偏好
	private String work_preference;//工作偏好

	/**
	 * Region ids are held next to the free-text area and address, but nothing links or checks them
	 * against each other.
	 */
	private String province_id;
	private String city_id;
	private String area_county_id;

	private String acc_nbr;
	/**
	 * eff_date and exp_date are unparsed Strings; this class never compares them or tests whether
	 * the current time falls between them.
	 */
	private String eff_date;
	private String email_addr;
	private String empee_id;
	private String exp_date;
	private String latn_id;
	private String login_code;
	private String org;
	private String org_uuid;
	private String ticket;
	private String user_id;
	private String user_name;
	private String user_type;
	private String uuid;
	/**
	 * items and role_items share the element type Item but are separate lists; each setter keeps
	 * the reference it receives and the getter returns that same list.
	 */
	private List<Item> items;
	private List<Item> role_items;

	public String getExport_aut_state() {
		return export_aut_state;
	}

	public void setExport_aut_state(String export_aut_state) {
		this.export_aut_state = export_aut_state;
	}

	public String getConfirm_order() {
		return confirm_order;
	}

	public void setConfirm_order(String confirm_order) {
		this.confirm_order = confirm_order;
	}

	public String getEvaluation_order() {
		return evaluation_order;
	}

	public void setEvaluation_order(String evaluation_order) {
		this.evaluation_order = evaluation_order;
	}

	public String getComplete_order() {
		return complete_order;
	}

	public void setComplete_order(String complete_order) {
		this.complete_order = complete_order;
	}

	public String getDynamic() {
		return dynamic;
	}

	public void setDynamic(String dynamic) {
		this.dynamic = dynamic;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getNick_name() {
		return nick_name;
	}

	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}

	public String getDate_birth() {
		return date_birth;
	}

	public void setDate_birth(String date_birth) {
		this.date_birth = date_birth;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getUser_aut_state() {
		return user_aut_state;
	}

	public void setUser_aut_state(String user_aut_state) {
		this.user_aut_state = user_aut_state;
	}

	public String getEnterprise_aut_state() {
		return enterprise_aut_state;
	}

	public void setEnterprise_aut_state(String enterprise_aut_state) {
		this.enterprise_aut_state = enterprise_aut_state;
	}

	public String getUser_evaluation_sum() {
		return user_evaluation_sum;
	}

	public void setUser_evaluation_sum(String user_evaluation_sum) {
		this.user_evaluation_sum = user_evaluation_sum;
	}

	public String getInterest_num() {
		return interest_num;
	}

	public void setInterest_num(String interest_num) {
		this.interest_num = interest_num;
	}

	public String getUser_turnover_num() {
		return user_turnover_num;
	}

	public void setUser_turnover_num(String user_turnover_num) {
		this.user_turnover_num = user_turnover_num;
	}

	public String getAttrIds() {
		return attrIds;
	}

	public void setAttrIds(String attrIds) {
		this.attrIds = attrIds;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getAcc_nbr() {
		return acc_nbr;
	}

	public void setAcc_nbr(String acc_nbr) {
		this.acc_nbr = acc_nbr;
	}

	public String getEff_date() {
		return eff_date;
	}

	public void setEff_date(String eff_date) {
		this.eff_date = eff_date;
	}

	public String getEmail_addr() {
		return email_addr;
	}

	public void setEmail_addr(String email_addr) {
		this.email_addr = email_addr;
	}

	public String getEmpee_id() {
		return empee_id;
	}

	public void setEmpee_id(String empee_id) {
		this.empee_id = empee_id;
	}

	public String getExp_date() {
		return exp_date;
	}

	public void setExp_date(String exp_date) {
		this.exp_date = exp_date;
	}

	public String getLatn_id() {
		return latn_id;
	}

	public void setLatn_id(String latn_id) {
		this.latn_id = latn_id;
	}

	public String getLogin_code() {
		return login_code;
	}

	public void setLogin_code(String login_code) {
		this.login_code = login_code;
	}

	public String getOrg() {
		return org;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	public String getOrg_uuid() {
		return org_uuid;
	}

	public void setOrg_uuid(String org_uuid) {
		this.org_uuid = org_uuid;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_type() {
		return user_type;
	}

	public void setUser_type(String user_type) {
		this.user_type = user_type;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public List<Item> getItems() {
		return items;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}

	public List<Item> getRole_items() {
		return role_items;
	}

	public void setRole_items(List<Item> role_items) {
		this.role_items = role_items;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCrops_preference() {
		return crops_preference;
	}

	public void setCrops_preference(String crops_preference) {
		this.crops_preference = crops_preference;
	}

	public String getWork_preference() {
		return work_preference;
	}

	public void setWork_preference(String work_preference) {
		this.work_preference = work_preference;
	}

	public String getProvince_id() {
		return province_id;
	}

	public void setProvince_id(String province_id) {
		this.province_id = province_id;
	}

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getArea_county_id() {
		return area_county_id;
	}

	public void setArea_county_id(String area_county_id) {
		this.area_county_id = area_county_id;
	}

	@Override
	public String toString() {
		// Builds the text by string concatenation, so a null field prints as the word null inside
		// quotes, e.g. acc_nbr='null', and each list prints through List.toString with
		// Item.toString per element, e.g. items=[Item{is_index_view='1', role_id='7',
		// role_name='x'}], or items=null when unset.
		return "LoginResp{" +
				"acc_nbr='" + acc_nbr + '\'' +
				", eff_date='" + eff_date + '\'' +
				", email_addr='" + email_addr + '\'' +
				", empee_id='" + empee_id + '\'' +
				", exp_date='" + exp_date + '\'' +
				", latn_id='" + latn_id + '\'' +
				", login_code='" + login_code + '\'' +
				", org='" + org + '\'' +
				", org_uuid='" + org_uuid + '\'' +
				", ticket='" + ticket + '\'' +
				", user_id='" + user_id + '\'' +
				", user_name='" + user_name + '\'' +
				", user_type='" + user_type + '\'' +
				", uuid='" + uuid + '\'' +
				", longitude='" + longitude + '\'' +
				", latitude='" + latitude + '\'' +
				", area='" + area + '\'' +
				", address='" + address + '\'' +
				", crops_preference='" + crops_preference + '\'' +
				", work_preference='" + work_preference + '\'' +
				", province_id='" + province_id + '\'' +
				", city_id='" + city_id + '\'' +
				", area_county_id='" + area_county_id + '\'' +
				", attrIds='" + attrIds + '\'' +
				", items=" + items +
				", role_items=" + role_items +
				'}';
	}

	/**
	 * Static nested, so an Item holds no reference to a LoginResp and can be created or serialized
	 * on its own; it implements Serializable directly.
	 */
	public static class Item implements Serializable {
		/**
		 * is_index_view is a String flag rather than a boolean, so callers test its text
		 * themselves.
		 */
		private String is_index_view;
		private String role_id;
		private String role_name;

		public String getIs_index_view() {
			return is_index_view;
		}

		public void setIs_index_view(String is_index_view) {
			this.is_index_view = is_index_view;
		}

		public String getRole_id() {
			return role_id;
		}

		public void setRole_id(String role_id) {
			this.role_id = role_id;
		}

		public String getRole_name() {
			return role_name;
		}

		public void setRole_name(String role_name) {
			this.role_name = role_name;
		}

		@Override
		public String toString() {
			return "Item{" +
					"is_index_view='" + is_index_view + '\'' +
					", role_id='" + role_id + '\'' +
					", role_name='" + role_name + '\'' +
					'}';
		}
	}
}
