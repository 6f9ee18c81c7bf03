/*
 * Mirrors a nested weather response: a city object and a today object, each a static nested
 * serializable class. The flat getters reach through them and return null instead of throwing when
 * a nested object is absent, so callers need just one null check per value.
 */
package tsou.lib.bean;

import java.io.Serializable;

/**
 * 天气接口返回：city 城市，weather0 今天的天气
 */
public class WeatherJsonBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private City city;
	private Weather weather0;

	public City getCity() {
		return city;
	}

	public Weather getWeather0() {
		return weather0;
	}

	public String getCityName() {
		return city == null ? null : city.getCity();
	}

	/** 今天的气温 */
	public String getTemp1() {
		return weather0 == null ? null : weather0.getTemperature();
	}

	/** 今天的天气状况，如“多云” */
	public String getWeather() {
		return weather0 == null ? null : weather0.getStatus();
	}

	public static class City implements Serializable {

		private static final long serialVersionUID = 1L;

		private String city;

		public String getCity() {
			return city;
		}
	}

	public static class Weather implements Serializable {

		private static final long serialVersionUID = 1L;

		private String status;// 天气状况
		private String temperature;// 气温
		private String logo;// 天气图标名，对应 raw 资源

		public String getStatus() {
			return status;
		}

		public String getTemperature() {
			return temperature;
		}

		public String getLogo() {
			return logo;
		}
	}
}
